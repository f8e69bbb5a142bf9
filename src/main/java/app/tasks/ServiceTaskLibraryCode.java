/*
 * Switches on kind; only kind 0 has a case, which reads the target field as a
 * QueryInterceptorDatabase.
 */
package app.tasks;


/**
 * Library code that R8 merged into ServiceTask
 * (Room query interceptor);
 * kept out of the build: it does not compile against the public library API.
 */
final class ServiceTaskLibraryCode {
    void case0() {
        switch (this.kind) {
            case 0:
                QueryInterceptorDatabase database = (QueryInterceptorDatabase)this.target;
                throw null;
        }
    }
}
