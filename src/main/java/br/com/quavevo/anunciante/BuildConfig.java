package br.com.quavevo.anunciante;

/** Versão do app. */
public final class BuildConfig {
    public static final int VERSAO = 1;
    public static final String VERSAO_NOME = "1.0";
}
