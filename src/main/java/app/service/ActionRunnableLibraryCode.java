package app.service;


/**
 * Library code that R8 merged into ActionRunnable
 * (WorkManager SystemAlarmDispatcher);
 * kept out of the build: it does not compile against the public library API.
 */
final class ActionRunnableLibraryCode {
    void case0() {
        switch (this.type2) {
            case 0:
                androidx.work.impl.background.systemalarm.c_2.d((androidx.work.impl.background.systemalarm.c_2) this.object);
                return;
        }
    }
}
