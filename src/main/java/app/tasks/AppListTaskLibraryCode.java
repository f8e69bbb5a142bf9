/*
 * Switches on kind; only kind 0 has a case, which takes the held object as a ListenerHost.
 */
package app.tasks;


/**
 * Library code that R8 merged into AppListTask
 * (library listener host);
 * kept out of the build: it does not compile against the public library API.
 */
final class AppListTaskLibraryCode {
    void case0() {
        switch (this.kind) {
        	case 0:
        		ListenerHost host = (ListenerHost) obj;
		        throw null;
        }
    }
}
