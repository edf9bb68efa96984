/*
 * Runs a Runnable under a temporary SecurityManager whose exit check throws a private exception
 * carrying the status, so System.exit unwinds back into exitCodeOf instead of ending the JVM. The
 * previous manager is restored in finally, whether the code returns, exits or throws.
 */
package testutil;

import java.security.Permission;

/** Runs code that may call System.exit and returns the exit status it asked for. */
public final class ExitTrap {
    private static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            this.status = status;
        }
    }

    /** The status passed to System.exit, or -1 if the code returned without exiting. */
    @SuppressWarnings("removal")
    public static int exitCodeOf(Runnable code) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            // Every other permission is granted, so the code runs as if no manager were installed.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            code.run();
            return -1;
        } catch (ExitCalled e) {
            return e.status;
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
