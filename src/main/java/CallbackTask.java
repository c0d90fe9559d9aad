/**
 * Runs the overridable work() step inside run() and reports to an optional Outcome listener. The
 * listener gets begin() before the work and succeed() after it returns, or fail(ex) if any of
 * those steps throws an Exception. With no listener set, run still calls work() but swallows any
 * Exception. The listener should be set before run starts, because run reads the field at each
 * step.
 */
class CallbackTask implements Runnable {
        
        protected final Activation owner;
        private Outcome listener;
        public CallbackTask(Activation owner) {
            super();
            this.owner = owner;
        }
    
        public final void run() {
            try {
                if (this.listener !=  null) {
                    this.listener.begin();
                }
                work();
                if (this.listener  != null) {
                    this.listener.succeed();
                }
            } catch (Exception ex) {
                if (this.listener != null) {
                    this.listener.fail(ex);
                }
            }
        }
    
        protected void work() {
        }
    
        public final void setListener(Outcome listener) {
            this.listener = listener;
        }
    }
