/*
 * Drives Principal under Robolectric: abrir launches it with a launcher or VIEW intent, and the
 * tests then feed its WebView clients fake requests, permission asks, file-chooser params and
 * activity results, checking what it loaded, started or evaluated. abrir keeps the
 * ActivityController in controle, which later steps use for newIntent and recreate, so every test
 * calls abrir before those. Right after start-up, responder answers the pending permission dialog
 * so that later getNextStartedActivity calls see only what the test itself triggers. sair,
 * escolher and permitir wrap the recurring steps of leaving the WebView, opening the file input
 * and granting a permission.
 */
package br.com.quavevo.anunciante;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PrincipalTest {

    /**
     * Address expected after a plain launch; links and external URLs are checked as paths built on
     * it, e.g. INICIO + "/par/Abc_123-xyz" for a pairing token.
     */
    static final String INICIO = "https://painel.example/m/anunciante";

    /**
     * Reassigned by each abrir call, so it always refers to the most recently opened activity;
     * newIntent and recreate go through it.
     */
    ActivityController<Principal> controle;

    /**
     * A null link builds ACTION_MAIN as the launcher would, any other string becomes ACTION_VIEW
     * with that URI; setup() runs the activity through its start-up lifecycle before the camera
     * request is answered.
     */
    Principal abrir(String link) {
        Intent chamada = link == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        controle = Robolectric.buildActivity(Principal.class, chamada).setup();
        responder(controle.get()); // a pessoa fecha o pedido da câmera feito na partida
        return controle.get();
    }

    /** Responde ao diálogo de permissões aberto por último, com o que o Android permite agora. */
    static void responder(Principal app) {
        // Robolectric records the permission dialog as an activity started for result; with no
        // such start pending, nothing asked for a permission and there is nothing to answer.
        ShadowActivity.IntentForResult dialogo = shadowOf(app).getNextStartedActivityForResult();
        if (dialogo == null) return;
        // The same start also sits in the plain started-activity queue; dropping it keeps sair and
        // other callers from getting the dialog instead of the app's own intent.
        shadowOf(app).getNextStartedActivity();
        // The result code does not decide the answer: grants must be made with permitir before
        // this call for the app to see them.
        shadowOf(app).receiveResult(dialogo.intent, Activity.RESULT_CANCELED, null);
    }

    static ShadowWebView tela(Principal app) { return shadowOf(app.tela); }

    /**
     * Minimal request for the WebViewClient callbacks; principal sets isForMainFrame, which the
     * routing and error tests depend on, while the rest is fixed as a user-gesture GET with no
     * headers.
     */
    static WebResourceRequest pedido(String url, boolean principal) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return principal; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    /** Um clique num link da página que sai da WebView; devolve o que o app abriu fora. */
    static Intent sair(Principal app, String url) {
        // A true return means the WebView does not load the URL itself; the URL is the failure
        // message. The next started activity is what the app opened outside, or null when it
        // opened nothing.
        assertTrue(url, tela(app).getWebViewClient().shouldOverrideUrlLoading(app.tela, pedido(url, true)));
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * grant stores the resources in dado and deny sets negado, so a test sees which one Principal
     * called and with what; the default origin is one the app accepts, and a test overrides it to
     * check refusal.
     */
    static class Permissao extends PermissionRequest {
        final String[] recursos; String[] dado; boolean negado;
        Permissao(String... recursos) { this.recursos = recursos; }
        public Uri getOrigin() { return Uri.parse("https://loja.painel.example"); }
        public String[] getResources() { return recursos; }
        public void grant(String[] r) { dado = r; }
        public void deny() { negado = true; }
    }

    /** O input de arquivo da página; guarda a resposta que o app deu. */
    static class Escolha extends WebChromeClient.FileChooserParams implements ValueCallback<Uri[]> {
        final String tipo; Uri[] valor; boolean respondida;
        Escolha(String tipo) { this.tipo = tipo; }
        public int getMode() { return MODE_OPEN_MULTIPLE; }
        public String[] getAcceptTypes() { return new String[]{tipo}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        public void onReceiveValue(Uri[] v) { valor = v; respondida = true; }
    }

    static Escolha escolher(Principal app, String tipo) {
        Escolha escolha = new Escolha(tipo);
        // A true return means the app kept the callback and will answer it later or already has.
        assertTrue(tela(app).getWebChromeClient().onShowFileChooser(app.tela, escolha, escolha));
        return escolha;
    }

    /**
     * Grants in the shadow application, which later permission checks read; call it before abrir
     * or before responder for the grant to count.
     */
    static void permitir(String permissao) { shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissao); }

    // job 1
    @Test public void abrePainelConfiguradoEPedeCamera() {
        Principal app = abrir(null);
        assertEquals(INICIO, tela(app).getLastLoadedUrl());
        assertTrue(app.tela.getSettings().getJavaScriptEnabled() && app.tela.getSettings().getDomStorageEnabled());
        assertTrue(app.tela.getSettings().getUserAgentString().endsWith(" PainelAnunciante/1"));
        assertFalse(CookieManager.getInstance().acceptThirdPartyCookies(app.tela));
        // The AND is nonzero only when FLAG_KEEP_SCREEN_ON is among the window flags.
        assertNotEquals(0, app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The start-up request is still the last one recorded even after abrir answered it through
        // responder.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(app).getLastRequestedPermission().requestedPermissions);
    }

    // job 2
    @Test public void aberturaCobreATelaESaiQuandoAPaginaTermina() {
        Principal app = abrir(null);
        assertEquals(R.drawable.abertura, shadowOf(app.abertura.getBackground()).getCreatedFromResId());
        // Index 1 in the WebView's parent means it is drawn after, and so above, the child at
        // index 0.
        assertEquals(1, ((ViewGroup) app.tela.getParent()).indexOfChild(app.abertura)); // por cima da WebView
        // A clickable view consumes touches, so taps while the splash shows do not reach the page.
        assertTrue(app.abertura.isClickable());
        tela(app).getWebViewClient().onPageFinished(app.tela, INICIO);
        // Two seconds of looper time covers the delayed hide that follows onPageFinished.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.GONE, app.abertura.getVisibility());
    }

    @Test public void aberturaSaiEmOitoSegundosSemPagina() throws InterruptedException {
        Principal app = abrir(null);
        Thread.sleep(900); // o mínimo de 0,9 s é medido no relógio real; os 8 s, no do Robolectric
        // 7.9 s of looper time leaves the splash up and another 0.5 s (8.4 s in all) hides it,
        // bracketing the 8 s cutoff.
        ShadowLooper.idleMainLooper(7900, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, app.abertura.getVisibility());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, app.abertura.getVisibility());
    }

    // job 3
    @Test public void linkDePareamentoChegaAoPrincipalEAbreOPar() {
        // Resolved through the manifest as a browsable VIEW intent from a browser would be.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("painelanunciante://entrar?token=Abc_123-xyz"));
        ActivityInfo quem = RuntimeEnvironment.getApplication().getPackageManager()
            .resolveActivity(link.addCategory(Intent.CATEGORY_BROWSABLE), 0).activityInfo;
        assertEquals(Principal.class.getName(), quem.name);
        // singleTask means a link arriving while the app is open goes to the existing instance
        // through onNewIntent rather than a new one.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, quem.launchMode);
        assertEquals(INICIO + "/par/Abc_123-xyz", tela(abrir(link.getDataString())).getLastLoadedUrl());
    }

    @Test public void tokenDoPareamento() {
        String base = "painelanunciante://entrar?token=";
        // Worked range: 80 and 10 characters are accepted while 9 and 81 are not; a trailing dot
        // is refused, and both the scheme and the host entrar must match.
        assertEquals(INICIO + "/par/" + "a".repeat(80), Principal.enderecoDaEntrada(Uri.parse(base + "a".repeat(80))));
        assertNotNull(Principal.enderecoDaEntrada(Uri.parse(base + "a".repeat(10))));
        for (String ruim : new String[]{base + "a".repeat(9), base + "a".repeat(81), base + "abcdefghij.",
                "painelanunciante://sair?token=abcdefghij", "https://entrar?token=abcdefghij"})
            assertNull(ruim, Principal.enderecoDaEntrada(Uri.parse(ruim)));
    }

    @Test public void linksDaPartidaEComOAppAberto() {
        assertEquals(INICIO + "/ofertas", tela(abrir(INICIO + "/ofertas")).getLastLoadedUrl());
        // On launch a URL on another host of the same domain falls back to INICIO instead of
        // loading.
        assertEquals(INICIO, tela(abrir("https://loja.painel.example/x")).getLastLoadedUrl());
        // "curto" has only 5 characters, below the 10 minimum, so it also falls back to INICIO.
        Principal app = abrir("painelanunciante://entrar?token=curto");
        assertEquals(INICIO, tela(app).getLastLoadedUrl());
        controle.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(INICIO + "/y")));
        assertEquals(INICIO + "/y", tela(app).getLastLoadedUrl());
        // With the app already open, a foreign link leaves the current page as it was rather than
        // resetting it.
        controle.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://outro.example/x")));
        assertEquals(INICIO + "/y", tela(app).getLastLoadedUrl());
        controle.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("painelanunciante://entrar?token=Abc_123-xyz")));
        assertEquals(INICIO + "/par/Abc_123-xyz", tela(app).getLastLoadedUrl());
    }

    // job 4
    @Test public void ficaDentroSoHttpsDaCasa() {
        Principal app = abrir(null);
        // Stays inside: any path under INICIO, the loja subdomain, and /m/externo without the
        // /loja segment.
        for (String dentro : new String[]{INICIO + "/x", "https://loja.painel.example/y", "https://painel.example/m/externo/x"})
            assertFalse(dentro, tela(app).getWebViewClient().shouldOverrideUrlLoading(app.tela, pedido(dentro, true)));
        // Goes out with the URL unchanged as data: plain http on the same host, a look-alike host
        // sharing the suffix, and a tel link.
        for (String fora : new String[]{"http://painel.example/x", "https://meupainel.example/x", "tel:123"})
            assertEquals(fora, sair(app, fora).getDataString());
        // After this, startActivity fails when nothing resolves the intent; for mailto nothing
        // does, so sair gets null while shouldOverrideUrlLoading must still return true without an
        // exception escaping.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(sair(app, "mailto:a@b.example"));
    }

    // job 5
    @Test public void externoAbreNumaAbaDoChrome() {
        // Both packages offer the Custom Tabs service and the other one is registered first, so
        // the package check shows Chrome is chosen rather than whichever was found first.
        for (String pacote : new String[]{"org.outro.navegador", "com.android.chrome"}) {
            ComponentName abas = new ComponentName(pacote, "Abas");
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addServiceIfNotPresent(abas);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForService(abas, new IntentFilter("android.support.customtabs.action.CustomTabsService"));
        }
        Intent aba = sair(abrir(null), "https://painel.example/m/loja/externo/pagar?v=1%202");
        // Worked: /m/loja/externo/pagar?v=1%202 becomes INICIO + "/externo/pagar?v=1%202&app=1",
        // dropping /loja, keeping the encoded query and adding app=1 with an ampersand.
        assertEquals(INICIO + "/externo/pagar?v=1%202&app=1", aba.getDataString());
        assertEquals("com.android.chrome", aba.getPackage());
        // The session extra is what makes the browser treat the VIEW as a Custom Tab.
        assertTrue(aba.getExtras().containsKey("android.support.customtabs.extra.SESSION"));
    }

    @Test public void externoSemAbaVaiAoNavegador() {
        // No Custom Tabs service is registered here, so app=1 is added with a question mark and
        // the intent falls back to a browser.
        Intent navegador = sair(abrir(null), "https://painel.example/m/loja/externo/google");
        assertEquals(INICIO + "/externo/google?app=1", navegador.getDataString());
        assertNull(navegador.getPackage());
        // The selector limits handlers to apps in the browser category while the VIEW data still
        // carries the URL.
        assertEquals(Intent.ACTION_MAIN, navegador.getSelector().getAction());
        assertEquals(Set.of(Intent.CATEGORY_APP_BROWSER), navegador.getSelector().getCategories());
    }

    // job 6
    @Test public void entraComAContaDoAparelho() {
        Principal app = abrir(null);
        Account conta = new Account("ana@exemplo.com", "com.google");
        shadowOf(AccountManager.get(app)).addAccount(conta);
        // The token is stored under "audience:server:client_id:" plus the cliente query value, ID9
        // here.
        AccountManager.get(app).setAuthToken(conta, "audience:server:client_id:ID9", "tok\"en");
        // A cliente parameter makes the app open the account picker, limited to com.google
        // accounts, instead of the page.
        Intent escolha = sair(app, "https://painel.example/m/loja/externo/google?cliente=ID9");
        assertArrayEquals(new String[]{"com.google"}, escolha.getStringArrayExtra("allowableAccountTypes"));
        shadowOf(app).receiveResult(escolha, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, conta.name));
        // Lets the token lookup post its result back to the main thread.
        ShadowLooper.idleMainLooper();
        String js = tela(app).getLastEvaluatedJavascript();
        assertTrue(js.contains("f.action='/m/anunciante/google-nativo'") && js.contains("i.name='id_token'"));
        // Worked: tok"en is passed as a quoted string literal with the quote escaped, so the
        // script ends ("tok\"en").
        assertTrue(js.endsWith("(\"tok\\\"en\")"));
    }

    @Test public void contaSemTokenVaiAoFluxoWebECanceladoNaoFazNada() {
        Principal app = abrir(null);
        Intent escolha = sair(app, "https://painel.example/m/loja/externo/google?cliente=ID9");
        // Canceling the picker must start nothing.
        shadowOf(app).receiveResult(escolha, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(AccountManager.get(app)).addAccount(new Account("ana@exemplo.com", "com.google"));
        // An account with no stored token falls back to opening the external URL with app=1, and
        // no script is run.
        shadowOf(app).receiveResult(escolha, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ana@exemplo.com"));
        ShadowLooper.idleMainLooper();
        assertEquals(INICIO + "/externo/google?cliente=ID9&app=1", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(tela(app).getLastEvaluatedJavascript());
    }

    // job 7
    @Test public void semRedeMostraAPaginaPropriaSoNoQuadroPrincipal() {
        Principal app = abrir(null);
        // A failed sub-resource, here an image, must not replace the page.
        tela(app).getWebViewClient().onReceivedError(app.tela, pedido(INICIO + "/foto.png", false), null);
        assertNull(tela(app).getLastLoadDataWithBaseURL());
        tela(app).getWebViewClient().onReceivedError(app.tela, pedido(INICIO, true), null);
        // A main-frame failure loads an offline page with base URL INICIO whose retry link goes
        // back to INICIO.
        ShadowWebView.LoadDataWithBaseURL pagina = tela(app).getLastLoadDataWithBaseURL();
        assertEquals(INICIO, pagina.baseUrl);
        assertTrue(pagina.data.contains("Sem internet") && pagina.data.contains("location.href='" + INICIO + "'"));
    }

    // job 8
    @Test public void cameraEMicrofoneSoParaACasaEOQueOAndroidDeu() {
        Principal app = abrir(null);
        Permissao estranho = new Permissao(PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
            public Uri getOrigin() { return Uri.parse("https://outro.example"); }
        };
        // A foreign origin is refused outright without a system dialog.
        tela(app).getWebChromeClient().onPermissionRequest(estranho);
        assertTrue(estranho.negado);

        String video = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
        Permissao pedido = new Permissao(video, PermissionRequest.RESOURCE_AUDIO_CAPTURE, video);
        tela(app).getWebChromeClient().onPermissionRequest(pedido);
        ShadowActivity.PermissionsRequest dialogo = shadowOf(app).getLastRequestedPermission();
        assertEquals(Principal.PEDIDO_CAMERA, dialogo.requestCode);
        // Video asked twice plus audio becomes one CAMERA and one RECORD_AUDIO request.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, dialogo.requestedPermissions);
        // Nothing is answered while the system dialog is still open.
        assertFalse(pedido.negado || pedido.dado != null);
        permitir(Manifest.permission.CAMERA);
        responder(app);
        // Only CAMERA was granted, so audio is dropped and both video entries are granted in their
        // original order.
        assertArrayEquals(new String[]{video, video}, pedido.dado);

        Permissao microfone = new Permissao(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        tela(app).getWebChromeClient().onPermissionRequest(microfone);
        responder(app);
        // RECORD_AUDIO is still not granted, so a request for audio alone is denied.
        assertTrue(microfone.negado);
    }

    // job 9
    @Test public void fotoDaCameraVoltaAPaginaECanceladaEApagada() {
        permitir(Manifest.permission.CAMERA);
        Principal app = abrir(null);
        Escolha escolha = escolher(app, "image/*");
        ShadowActivity.IntentForResult seletor = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Principal.PEDIDO_ARQUIVO, seletor.requestCode);
        // The chooser wraps a GET_CONTENT intent and offers camera capture first, with an output
        // URI prepared in advance.
        assertEquals(Intent.ACTION_GET_CONTENT, seletor.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        Intent camera = (Intent) seletor.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri foto = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // OK with no data means the photo was taken, so the answer is that output URI.
        shadowOf(app).receiveResult(seletor.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{foto}, escolha.valor);

        // The ".camera" type goes straight to capture without a chooser.
        escolha = escolher(app, ".camera");
        camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(app).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertTrue(escolha.respondida && escolha.valor == null);
        // On cancel the page gets null and the prepared output file is deleted.
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().contains(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));

        escolha = escolher(app, "image/*"); // com a câmera liberada, a pessoa escolhe da galeria
        seletor = shadowOf(app).getNextStartedActivityForResult();
        foto = ((Intent) seletor.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(app).receiveResult(seletor.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galeria/1")));
        assertArrayEquals(new Uri[]{Uri.parse("content://galeria/1")}, escolha.valor);
        // Choosing from the gallery returns that URI and deletes the unused camera output.
        assertTrue(shadowOf(app.getContentResolver()).getDeletedUris().contains(foto));
    }

    @Test public void umaOuVariasFotosDaGaleria() {
        Principal app = abrir(null);
        Escolha uma = escolher(app, "image/*");
        Intent seletor = shadowOf(app).getNextStartedActivity();
        // Without the camera permission no capture option is offered.
        assertNull(seletor.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        Uri a = Uri.parse("content://galeria/1"), b = Uri.parse("content://galeria/2");
        shadowOf(app).receiveResult(seletor, Activity.RESULT_OK, new Intent().setData(a));
        assertArrayEquals(new Uri[]{a}, uma.valor);

        Escolha varias = escolher(app, "image/*");
        ClipData clipe = ClipData.newRawUri("", a);
        clipe.addItem(new ClipData.Item(b));
        Intent volta = new Intent().setData(a); // o seletor põe a primeira também em getData
        volta.setClipData(clipe);
        shadowOf(app).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, volta);
        // The first item is both in data and in the clip; the answer is [a, b], not [a, a, b], so
        // clip data takes priority.
        assertArrayEquals(new Uri[]{a, b}, varias.valor);
    }

    @Test public void cameraSemPermissaoRespondeNuloEPedeACamera() {
        Principal app = abrir(null);
        Escolha escolha = escolher(app, ".camera");
        // Without permission the callback is answered with null at once instead of being left
        // pending.
        assertTrue(escolha.respondida && escolha.valor == null);
        assertEquals(0, shadowOf(app).getNextStartedActivityForResult().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(app).getLastRequestedPermission().requestedPermissions);
    }

    // job 10
    @Test public void downloadVaiParaOutroApp() {
        Principal app = abrir(null);
        tela(app).getDownloadListener().onDownloadStart(INICIO + "/nota.pdf", "", "", "application/pdf", 10);
        Intent fora = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, fora.getAction());
        // The download URL is forwarded unchanged as an ACTION_VIEW for another app to handle.
        assertEquals(INICIO + "/nota.pdf", fora.getDataString());
    }

    // job 11
    @Test public void voltarAndaNoHistoricoEDepoisSai() {
        Principal app = abrir(null);
        tela(app).pushEntryToHistory(INICIO);
        tela(app).pushEntryToHistory(INICIO + "/pedidos");
        app.onBackPressed();
        // With two history entries the first back goes back once and keeps the activity.
        assertEquals(1, tela(app).getGoBackInvocations());
        assertFalse(app.isFinishing());
        app.onBackPressed();
        // With no history left the second back finishes the activity.
        assertTrue(app.isFinishing());
    }

    // job 12
    @Test public void sessaoVoltaQuandoAActivityRecria() {
        Principal app = abrir(null);
        tela(app).pushEntryToHistory(INICIO);
        tela(app).pushEntryToHistory(INICIO + "/pedidos");
        Principal nova = controle.recreate().get();
        assertNotSame(app, nova);
        // The new instance restores the saved WebView state rather than reloading INICIO, keeping
        // the page and its back history.
        assertEquals(INICIO + "/pedidos", tela(nova).getLastLoadedUrl());
        assertTrue(nova.tela.canGoBack());
    }
}
