package rs.xls.nsparty;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * This name must be the package name followed by ".permission.C2D_MESSAGE", the pattern
         * GCM expects.
         */
        public static final String C2D_MESSAGE="rs.xls.nsparty.permission.C2D_MESSAGE";
    }
}
