package pellevan.saykit.core;

/** The install-referrer lookup as a service of the container. */
public interface AsyncDependencies extends InstallReferrerProvider {
}
