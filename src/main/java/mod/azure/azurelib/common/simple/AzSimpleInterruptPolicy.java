package mod.azure.azurelib.common.simple;

/** Who may interrupt a running action: a later action, or a state with a priority. */
public enum AzSimpleInterruptPolicy {
    /** Anything may interrupt it. */
    ALWAYS {
        @Override
        public boolean allows(int runningPriority, int incomingPriority) {
            return true;
        }
    },
    /** Nothing may interrupt it. */
    NEVER {
        @Override
        public boolean allows(int runningPriority, int incomingPriority) {
            return false;
        }
    },
    /** Only a strictly higher priority may interrupt it. */
    HIGHER_PRIORITY {
        @Override
        public boolean allows(int runningPriority, int incomingPriority) {
            // Strictly greater: a running priority 5 refuses another 5 but yields to 6 or more.
            return incomingPriority > runningPriority;
        }
    };

    /** Whether something of the incoming priority may interrupt the running action. */
    public abstract boolean allows(int runningPriority, int incomingPriority);
}
