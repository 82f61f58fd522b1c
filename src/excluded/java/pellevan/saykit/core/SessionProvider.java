/*
 * Supplies a component's sequence source, ad state and user data.
 */
package pellevan.saykit.core;

public interface SessionProvider {
    SequenceSource getSequenceSource();
    AdState getAdState();
    UserData getUserData();
}
