package cyvaren.iconpublishing.motocourse;

/**
 * Built from the package name, so renaming the package changes it.
 */
public final class Manifest {
    public static final class permission {
        /**
         * permission required to read GCM messages
         */
		public static final String C2D_MESSAGE="cyvaren.iconpublishing.motocourse.permission."+"C2D_MESSAGE";
    }
}
