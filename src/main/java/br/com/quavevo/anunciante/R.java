package br.com.quavevo.anunciante;

/** Recursos do app. */
public final class R {
    public static final class drawable {
        public static final int abertura = 0x7f020000;
        public static final int abertura_icone = 0x7f020001;
    }

    public static final class color {
        public static final int abertura_fundo = 0x7f010000;
        public static final int icone_fundo = 0x7f010001;
    }

    public static final class string {
        public static final int nome = 0x7f040000;
    }

    public static final class style {
        public static final int Casca = 0x7f050000;
    }

    public static final class mipmap {
        public static final int icone = 0x7f030000;
        public static final int icone_frente = 0x7f030001;
    }
}
