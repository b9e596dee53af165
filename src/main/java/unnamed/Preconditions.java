/*
 * Condition checks that throw a quiet exception. In normal operation the exception carries the
 * caller's message. While the rule checker is active outside debug mode, a single shared instance
 * without that message is thrown.
 */
package unnamed;

import net.md_5.bungee.util.QuietException;

public class Preconditions {

    private static final FailedConditionException FAILED_CONDITION = new FailedConditionException("Failed Condition");

    public static void checkState(boolean ok, Object message) {
        if (!ok) {
            //While under attack and not debugging, throw the shared message-less exception to avoid flooding
            if (XCord.getRuleChecker().isActive() && !XCord.getConfig().isDebugMode()) {
                throw FAILED_CONDITION;
            } else {
                throw new FailedConditionException(String.valueOf(message));
            }
        }
    }

    public static void checkArgument(boolean ok, Object message) {
        if (!ok) {
            // Same policy as checkState, applied to argument checks.
            if (XCord.getRuleChecker().isActive() && !XCord.getConfig().isDebugMode()) {
                throw FAILED_CONDITION;
            } else {
                throw new FailedConditionException(String.valueOf(message));
            }
        }
    }

    public static class FailedConditionException extends QuietException {

        public FailedConditionException(String message) {
            super(message);
        }

        /**
         * Returning this, without recording a cause or a stack trace, keeps the shared instance
         * unchanged and avoids capturing a trace on each throw.
         */
        @Override
        public synchronized Throwable initCause(Throwable throwable) {
            return this;
        }

        @Override
        public Throwable fillInStackTrace()
        {
            return this;
        }
    }

}
