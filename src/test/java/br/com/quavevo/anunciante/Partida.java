/*
 * A partida do app fora de um aparelho: o Robolectric faz o papel do telefone e abre o Principal
 * como o lançador (ACTION_MAIN) ou um link (ACTION_VIEW, -Dlink=...) o abriria, e imprime o
 * endereço que a WebView abriu. Roda só por nome (mvn test -Dtest=Partida), não como teste.
 */
package br.com.quavevo.anunciante;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Partida {
    @Test public void abrir() {
        String link = System.getProperty("link");
        Intent chamada = link == null || link.isEmpty() ? new Intent(Intent.ACTION_MAIN)
            : new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Principal app = Robolectric.buildActivity(Principal.class, chamada).setup().get();
        System.out.println(shadowOf(app.tela).getLastLoadedUrl());
    }
}
