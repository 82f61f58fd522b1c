package pellevan.saykit.core;

/** The app key and SayKit version read from the manifest (SdkConfig). */
public interface SdkConfigSource {
}
