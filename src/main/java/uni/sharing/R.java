package uni.sharing;

public final class R {
    public static final class xml {
        public static int file_paths = 0x7f160002;

        private xml() {}
    }

    private R() {}
}
