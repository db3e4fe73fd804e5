/*
 * Hosts a web panel in a single full-screen WebView and keeps a splash view on top of it until the
 * first page finishes or eight seconds pass. A WebViewClient decides which navigations stay
 * inside: https pages on CASA or its subdomains stay, /m/…/externo/ links go to a browser tab or
 * to device Google sign-in, and everything else goes to another app. A WebChromeClient turns the
 * page's camera and microphone requests into Android runtime permissions and its file inputs into
 * gallery or camera intents. The pending callbacks for these are kept in fields until
 * onRequestPermissionsResult or onActivityResult answers them.
 */
package br.com.quavevo.anunciante;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Casca mínima do app do anunciante: abre o painel numa WebView, cuida das
 * permissões de câmera/microfone, do envio de fotos, dos links externos e do
 * login com a conta Google do aparelho.
 */
public class Principal extends Activity {

    /**
     * Every trust check compares a host against this value, either exactly or as a suffix "." +
     * CASA, so subdomains count as home too.
     */
    static final String CASA = "painel.example";
    /**
     * Besides being the default page, this is the base URL of the offline page and the prefix onto
     * which /externo/ paths are rebuilt.
     */
    static final String INICIO = "https://" + CASA + "/m/anunciante";
    /**
     * The camera request made at startup and on the ".camera" path uses code 0, not this one, so
     * onRequestPermissionsResult ignores those results.
     */
    static final int PEDIDO_CAMERA = 1;
    static final int PEDIDO_ARQUIVO = 2;
    static final int PEDIDO_CONTA = 3;

    /** Texto mostrado quando não há rede — tela amigável, sem o erro padrão do navegador. */
    static final String SEM_REDE =
        "<!doctype html><html lang=pt-BR><meta charset=utf-8>"
        + "<meta name=viewport content='width=device-width,initial-scale=1'>"
        + "<body style='font:16px system-ui,sans-serif;margin:0;display:grid;place-items:center;"
        + "min-height:100vh;background:#f4f3f8;color:#1c1a26;text-align:center'>"
        + "<div style='padding:24px'><h2>Sem internet</h2>"
        + "<p>O app precisa de internet para abrir. As leituras feitas no modo leitor ficam "
        + "guardadas e sobem sozinhas quando a rede volta.</p>"
        + "<button onclick=\"location.href='" + INICIO + "'\" style='font:inherit;padding:12px 24px;"
        + "border:0;border-radius:12px;background:#EA580C;color:#fff'>Tentar de novo</button></div>";

    WebView tela;
    View abertura; // a tela de abertura — some quando a página carrega
    /**
     * Created while the activity is constructed, so the runnables posted to it run on that
     * thread's looper, where the splash view is touched.
     */
    final Handler relogio = new Handler();

    String clienteDoGoogle;   // id do cliente OAuth que veio no link
    Uri reservaDoGoogle;      // caso a conta falhe: fallback pro fluxo web normal

    // a abertura some no máximo em 8 s, mesmo que a página não termine de carregar
    final Runnable esconderDepois = new Runnable() {
        // Shares the tag guard in esconderAbertura with onPageFinished, so whichever of the two
        // fires first wins and the later one does nothing.
        public void run() { esconderAbertura(); }
    };

    /**
     * The tag marks a hide already in progress. Together with the visibility check, this makes
     * repeated calls harmless. The wait keeps the splash up at least 900 ms from abriuEm: a page
     * finished at 300 ms waits 600 ms before the 350 ms fade, and one finished at 2000 ms fades at
     * once.
     */
    void esconderAbertura() {
        if (abertura == null || abertura.getVisibility() != View.VISIBLE || abertura.getTag() != null)
            return;
        abertura.setTag("saindo");
        long decorrido = System.currentTimeMillis() - abriuEm;
        long faltam = Math.max(0, 900 - decorrido); // mínimo ~0,9s na tela
        relogio.postDelayed(new Runnable() { public void run() {
            // Setting GONE after the fade matters because the splash is clickable and would
            // otherwise keep swallowing touches while invisible.
            abertura.animate().alpha(0).setDuration(350).withEndAction(new Runnable() {
                public void run() { abertura.setVisibility(View.GONE); }
            }).start();
        }}, faltam);
    }

    /**
     * Set in onCreate right before the 8 s timer is posted, so esconderAbertura always measures
     * from the moment the content view was attached.
     */
    long abriuEm;

    @Override protected void onCreate(Bundle salvo) {
        super.onCreate(salvo);
        // mantém a tela acesa enquanto o app está aberto
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        tela = new WebView(this);
        tela.setBackgroundColor(Color.WHITE);
        FrameLayout raiz = new FrameLayout(this);
        // Child order matters: the FrameLayout draws the splash added next above the WebView.
        raiz.addView(tela, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));

        // a abertura fica por cima do site até a página carregar
        abertura = new View(this);
        abertura.setBackgroundResource(R.drawable.abertura);
        abertura.setClickable(true); // engole os toques enquanto abre
        raiz.addView(abertura, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(raiz);

        abriuEm = System.currentTimeMillis();
        // Fallback so the splash never stays up forever when onPageFinished is not reached.
        relogio.postDelayed(esconderDepois, 8000);

        WebSettings ajustes = tela.getSettings();
        ajustes.setJavaScriptEnabled(true);
        ajustes.setDomStorageEnabled(true);
        ajustes.setDatabaseEnabled(true);
        // a mídia (câmera inclusive) começa sem exigir toque
        ajustes.setMediaPlaybackRequiresUserGesture(false);
        ajustes.setAllowFileAccess(false);
        ajustes.setAllowContentAccess(true);
        // nunca mistura conteúdo http numa página https
        ajustes.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // Appends the app's version number so the server can tell requests from this shell apart
        // from a plain browser.
        ajustes.setUserAgentString(ajustes.getUserAgentString() + " PainelAnunciante/" + BuildConfig.VERSAO);

        // a sessão fica só na nossa origem: cookies de terceiros bloqueados
        CookieManager cookies = CookieManager.getInstance();
        cookies.setAcceptCookie(true);
        cookies.setAcceptThirdPartyCookies(tela, false);

        // Returning false lets the WebView load the URL itself. Returning true means this code
        // already handled it elsewhere.
        tela.setWebViewClient(new WebViewClient() {
            @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest req) {
                Uri destino = req.getUrl();
                String dominio = destino.getHost() == null ? "" : destino.getHost();
                String caminho = destino.getPath() == null ? "" : destino.getPath();

                // links /m/<algo>/externo/... saem da WebView e abrem no navegador
                int pos = caminho.indexOf("/externo/");
                // pos > 2 requires a path segment between "/m/" and "/externo/". For
                // "/m/loja/externo/google?cliente=abc", pos is 7 and nativo becomes INICIO +
                // "/externo/google?cliente=abc&app=1". "/m/externo/x" has pos 2 and falls through.
                if (dominio.equals(CASA) && caminho.startsWith("/m/") && pos > 2) {
                    // The original query is copied still encoded, so existing escapes survive, and
                    // app=1 is added after it.
                    Uri nativo = Uri.parse(INICIO + caminho.substring(pos)).buildUpon()
                            .encodedQuery(destino.getEncodedQuery())
                            .appendQueryParameter("app", "1").build();
                    String cliente = destino.getQueryParameter("cliente");
                    // login Google: tenta primeiro a conta do aparelho
                    if (caminho.endsWith("/google") && cliente != null && !cliente.isEmpty()) {
                        entrarComAContaDoAndroid(cliente, nativo);
                    } else {
                        abrirNoNavegador(nativo);
                    }
                    return true;
                }
                // Only https on the home host or its subdomains stays inside. http, other hosts
                // and non-web schemes all go to abrirFora.
                if ("https".equals(destino.getScheme()) && (dominio.equals(CASA) || dominio.endsWith("." + CASA)))
                    return false;
                abrirFora(destino);
                return true;
            }
            // Subresource failures are ignored. Using INICIO as base and history URL gives the
            // offline page's button and the back stack a real address.
            @Override public void onReceivedError(WebView v, WebResourceRequest req, WebResourceError erro) {
                // sem rede, mostra uma página própria em português
                if (req.isForMainFrame()) v.loadDataWithBaseURL(INICIO, SEM_REDE, "text/html", "utf-8", INICIO);
            }
            // Flushing here writes session cookies to disk after every finished page, not only in
            // onPause.
            @Override public void onPageFinished(WebView v, String url) {
                // grava os cookies para a sessão sobreviver ao fechamento do app
                CookieManager.getInstance().flush();
                esconderAbertura(); // a página já está de pé: a abertura pode ir
            }
        });

        tela.setWebChromeClient(new WebChromeClient() {
            @Override public void onPermissionRequest(final PermissionRequest pedido) {
                // só libera para o domínio da casa — e o Android ainda pergunta antes
                runOnUiThread(new Runnable() { public void run() {
                    // A missing origin or host becomes an empty or null string that fails the home
                    // check, so such requests are denied.
                    String origem = pedido.getOrigin() == null ? "" : pedido.getOrigin().getHost();
                    if (origem == null || !(origem.equals(CASA) || origem.endsWith("." + CASA))) {
                        pedido.deny();
                        return;
                    }
                    // Collects only the Android permissions still missing, each once. If nothing
                    // is missing, the request is answered at once. Otherwise it waits in
                    // camaraPendente for the system dialog. An older pending one is first answered
                    // with what Android allows now, then the newer request replaces it.
                    java.util.List<String> peca = new java.util.ArrayList<>();
                    for (String recurso : pedido.getResources()) {
                        String permissaoPreciso = permissaoDoRecurso(recurso);
                        if (permissaoPreciso != null && checkSelfPermission(permissaoPreciso) != android.content.pm.PackageManager.PERMISSION_GRANTED
                                && !peca.contains(permissaoPreciso)) peca.add(permissaoPreciso);
                    }
                    if (peca.isEmpty()) {
                        liberar(pedido);
                    } else {
                        if (camaraPendente != null) liberar(camaraPendente);
                        camaraPendente = pedido;
                        requestPermissions(peca.toArray(new String[0]), PEDIDO_CAMERA);
                    }
                }});
            }
            // The WebView expects each callback to be answered exactly once, so an older
            // unanswered one is closed with null before the new one is stored.
            @Override public boolean onShowFileChooser(WebView v, ValueCallback<Uri[]> retorno,
                    FileChooserParams params) {
                if (arquivoPendente != null) arquivoPendente.onReceiveValue(null);
                arquivoPendente = retorno;
                Intent escolher = params.createIntent();
                // com a câmera liberada, reserva uma entrada na galeria para a foto
                Intent aCamera = null;
                // A gallery entry is reserved for the photo only when the camera permission is
                // already granted. Without it, aCamera stays null.
                if (checkSelfPermission(Manifest.permission.CAMERA) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    try {
                        ContentValues cv = new ContentValues();
                        cv.put(MediaStore.Images.Media.DISPLAY_NAME, "anunciante-" + System.currentTimeMillis() + ".jpg");
                        cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        fotoDaCamera = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
                        if (fotoDaCamera != null) {
                            aCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            aCamera.putExtra(MediaStore.EXTRA_OUTPUT, fotoDaCamera);
                        }
                    } catch (Exception e) {
                        fotoDaCamera = null;
                    }
                }
                // An accept type of ".camera" skips the chooser and opens the camera directly.
                if (Arrays.asList(params.getAcceptTypes()).contains(".camera")) {
                    // With no camera intent, the page gets null right away. The permission is
                    // requested with code 0, so nothing retries the capture after the user
                    // answers.
                    if (aCamera == null) {
                        // devolve null para a página não ficar esperando e pede a câmera
                        arquivoPendente.onReceiveValue(null);
                        arquivoPendente = null;
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
                        return true;
                    }
                    try { startActivityForResult(aCamera, PEDIDO_ARQUIVO); }
                    catch (Exception e) { arquivoPendente.onReceiveValue(null); arquivoPendente = null; }
                    return true;
                }
                // The camera intent, when present, appears next to the apps that can handle the
                // page's own accept types.
                Intent selecionador = Intent.createChooser(escolher, "Escolher foto");
                if (aCamera != null) selecionador.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{aCamera});
                try { startActivityForResult(selecionador, PEDIDO_ARQUIVO); }
                catch (Exception e) { arquivoPendente = null; return false; }
                return true;
            }
        });

        // downloads abrem fora do app
        tela.setDownloadListener(new DownloadListener() { public void onDownloadStart(
                String url, String ua, String disposicao, String mime, long tamanho) {
            // Any download URL is handed to whatever app handles it. The WebView itself never
            // stores files.
            abrirFora(Uri.parse(url));
        }});

        // a câmera é pedida logo ao abrir; o microfone só quando a página
        // pedir (onPermissionRequest cuida)
        if (checkSelfPermission(Manifest.permission.CAMERA)
                != android.content.pm.PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);

        // Saved state takes priority over the launch link. Otherwise a pairing link wins, then a
        // link on exactly CASA, and anything else loads INICIO.
        Uri porLink = getIntent() == null ? null : getIntent().getData();
        if (salvo != null) {
            tela.restoreState(salvo);
        } else {
            String pareamento = enderecoDaEntrada(porLink);
            tela.loadUrl(pareamento != null ? pareamento
                : (porLink != null && CASA.equals(porLink.getHost())) ? porLink.toString() : INICIO);
        }
    }

    /**
     * Same routing as onCreate, except an unrecognised link leaves the current page alone instead
     * of loading INICIO.
     */
    @Override protected void onNewIntent(Intent dados) {
        super.onNewIntent(dados); // app já aberto, link chegou
        Uri atual = dados.getData();
        String pareamento = enderecoDaEntrada(atual);
        if (pareamento != null) tela.loadUrl(pareamento);
        else if (atual != null && CASA.equals(atual.getHost())) tela.loadUrl(atual.toString());
    }

    // painelanunciante://entrar?token=... vira o endereço de pareamento
    static String enderecoDaEntrada(Uri link) {
        if (link == null || !"painelanunciante".equals(link.getScheme())
                || !"entrar".equals(link.getHost())) return null;
        String token = link.getQueryParameter("token");
        return (token != null && token.matches("[A-Za-z0-9_-]{10,80}"))
            ? INICIO + "/par/" + token : null;
    }
    /**
     * Tries a Custom Tab in the chosen browser first. If that fails, it tries any app in the
     * browser category, and finally any app that handles the link.
     */
    void abrirNoNavegador(Uri link) {
        String navegador = navegadorComAba();
        if (navegador != null) {
            // Custom Tab montada à mão, sem a biblioteca androidx.browser
            Intent aba = new Intent(Intent.ACTION_VIEW, link);
            aba.setPackage(navegador);
            Bundle vazio = new Bundle();
            // The session key must be present, even with a null binder, for the browser to treat
            // the intent as a Custom Tab.
            vazio.putBinder("android.support.customtabs.extra.SESSION", null);
            aba.putExtras(vazio);
            aba.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", Color.parseColor("#EA580C"));
            aba.putExtra("android.support.customtabs.extra.TITLE_VISIBILITY", 1);
            aba.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 2);
            try { startActivity(aba); return; } catch (Exception ignorar) {}
        }
        Intent noNavegador = new Intent(Intent.ACTION_VIEW, link);
        // The selector limits resolution to browser apps, so a link on CASA is not routed back
        // into another handler.
        noNavegador.setSelector(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_BROWSER));
        try { startActivity(noNavegador); } catch (Exception ignorar) { abrirFora(link); }
    }

    // prefere o Chrome entre os navegadores com Custom Tabs
    String navegadorComAba() {
        // Lists packages exposing a Custom Tabs service. The preferred package wins if installed;
        // otherwise the first in the list is used. Returns null when none exist.
        java.util.List<ResolveInfo> ofertas = getPackageManager().queryIntentServices(
            new Intent("android.support.customtabs.action.CustomTabsService"), 0);
        if (ofertas == null || ofertas.isEmpty()) return null;
        for (ResolveInfo oferta : ofertas)
            if ("com.android.chrome".equals(oferta.serviceInfo.packageName))
                return oferta.serviceInfo.packageName;
        return ofertas.get(0).serviceInfo.packageName;
    }

    /**
     * Used as the last resort by several paths. When no app resolves the intent, the link is
     * dropped silently.
     */
    void abrirFora(Uri destino) {
        try { startActivity(new Intent(Intent.ACTION_VIEW, destino)); }
        catch (Exception ignorado) { /* nada a fazer com um link sem dono */ }
    }

    /**
     * The grant array is not read. liberar checks every permission again, so the page receives
     * exactly what is granted now, whether the user accepted or refused.
     */
    @Override public void onRequestPermissionsResult(int pedido, String[] peca, int[] deu) {
        if (pedido != PEDIDO_CAMERA) return;
        if (camaraPendente != null) { liberar(camaraPendente); camaraPendente = null; }
    }

    /**
     * Resources other than video and audio capture map to null, so liberar never grants them and
     * onPermissionRequest never asks for them.
     */
    static String permissaoDoRecurso(String recurso) {
        if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(recurso))
            return Manifest.permission.CAMERA;
        if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(recurso))
            return Manifest.permission.RECORD_AUDIO;
        return null;
    }

    /**
     * camaraPendente links onPermissionRequest to onRequestPermissionsResult. The other two fields
     * link onShowFileChooser to onActivityResult and are cleared after each answer.
     */
    PermissionRequest camaraPendente;
    ValueCallback<Uri[]> arquivoPendente;
    Uri fotoDaCamera;

    // entregamos ao site somente o que o Android realmente autorizou: se a
    // pessoa recusou o microfone, a câmera funciona sozinha
    void liberar(PermissionRequest pedido) {
        java.util.List<String> aceito = new java.util.ArrayList<>();
        for (String recurso : pedido.getResources()) {
            String permissao = permissaoDoRecurso(recurso);
            if (permissao != null && checkSelfPermission(permissao)
                    == android.content.pm.PackageManager.PERMISSION_GRANTED) aceito.add(recurso);
        }
        if (aceito.isEmpty()) pedido.deny();
        else pedido.grant(aceito.toArray(new String[0]));
    }

    /**
     * Both values are stored before the chooser starts because the answer arrives later in
     * onActivityResult with PEDIDO_CONTA. If the chooser cannot start, the web flow opens in the
     * browser.
     */
    void entrarComAContaDoAndroid(String clienteOAuth, Uri reserva) {
        clienteDoGoogle = clienteOAuth;
        reservaDoGoogle = reserva;
        try {
            startActivityForResult(AccountManager.newChooseAccountIntent(
                null, null, new String[]{"com.google"}, null, null, null, null), PEDIDO_CONTA);
        } catch (Exception falhou) {
            abrirNoNavegador(reserva);
        }
    }

    /**
     * The audience scope asks for a token issued for the client id taken from the link. Any
     * failure or empty token falls back to the saved web URL.
     */
    void pegarTokenDoGoogle(final String conta) {
        final AccountManager contas = AccountManager.get(this);
        String audiencia = "audience:server:client_id:" + clienteDoGoogle;
        contas.getAuthToken(new Account(conta, "com.google"), audiencia, null, this,
            new AccountManagerCallback<Bundle>() { public void run(AccountManagerFuture<Bundle> f) {
                String token = null;
                try { token = f.getResult().getString(AccountManager.KEY_AUTHTOKEN); }
                catch (Exception falhou) { token = null; }
                if (token == null || token.isEmpty()) { abrirNoNavegador(reservaDoGoogle); return; }
                // Invalidating right after use drops the token from the account cache, so the next
                // sign-in fetches a fresh one instead of reusing this one.
                contas.invalidateAuthToken("com.google", token);
                // o token vai por POST ao servidor, que faz o login de verdade
                mandarTokenAoServidor(token);
            }}, null);
    }

    // monta um formulário oculto na página e envia o id_token por POST
    void mandarTokenAoServidor(String token) {
        // JSONObject.quote turns the token into a quoted JavaScript string literal, so it cannot
        // close the function call. The form's relative action resolves against the page currently
        // shown in tela.
        tela.evaluateJavascript("(function(t){var f=document.createElement('form');f.method='post';f.action='/m/anunciante/google-nativo';var i=document.createElement('input');i.type='hidden';i.name='id_token';i.value=t;f.appendChild(i);document.body.appendChild(f);f.submit();})("
                + JSONObject.quote(token) + ")", null);
    }

    @Override protected void onActivityResult(int pedido, int resposta, Intent retorno) {
        if (pedido == PEDIDO_CONTA) {
            // A cancelled account chooser or a missing account name does nothing, so the page
            // stays where it was.
            String conta = retorno == null ? null : retorno.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (resposta == RESULT_OK && conta != null) pegarTokenDoGoogle(conta);
            return;
        }
        // Results for other request codes, or arriving with no pending callback, go to the
        // superclass.
        if (pedido == PEDIDO_ARQUIVO && arquivoPendente != null) {
            Uri[] resultado = null;
            if (resposta == RESULT_OK) {
                // Multiple picks arrive in getClipData (the first one often in getData too) and a
                // single pick in getData. A camera launched with EXTRA_OUTPUT returns neither, so
                // the reserved fotoDaCamera URI is used.
                if (retorno != null && retorno.getClipData() != null) {
                    int qtd = retorno.getClipData().getItemCount();
                    resultado = new Uri[qtd];
                    for (int i = 0; i < qtd; i++) resultado[i] = retorno.getClipData().getItemAt(i).getUri();
                } else if (retorno != null && retorno.getData() != null) {
                    resultado = new Uri[]{retorno.getData()};
                } else if (fotoDaCamera != null) {
                    resultado = new Uri[]{fotoDaCamera}; // a câmera gravou na uri que reservamos
                }
            }
            if (fotoDaCamera != null && (resultado == null || !Arrays.asList(resultado).contains(fotoDaCamera))) {
                // On cancel or a pick from the gallery, the reserved gallery entry is deleted so no
                // empty image is left behind.
                getContentResolver().delete(fotoDaCamera, null, null); // sem foto da câmera: apaga a entrada reservada
            }
            // A null result still answers the callback, which releases the page's file input.
            arquivoPendente.onReceiveValue(resultado);
            arquivoPendente = null;
            fotoDaCamera = null;
            return;
        }
        super.onActivityResult(pedido, resposta, retorno);
    }

    /**
     * Back walks the WebView history first and leaves the activity only when there is no earlier
     * page.
     */
    @Override public void onBackPressed() {
        if (tela.canGoBack()) tela.goBack();
        else super.onBackPressed();
    }

    @Override protected void onSaveInstanceState(Bundle salvo) {
        super.onSaveInstanceState(salvo);
        // Pairs with restoreState in onCreate, so after a recreation the page and history come
        // back instead of a fresh load.
        tela.saveState(salvo);
    }

    @Override protected void onPause() {
        super.onPause();
        // Writes cookies to storage whenever the app leaves the foreground, keeping the session if
        // the process is killed.
        CookieManager.getInstance().flush();
    }
}
