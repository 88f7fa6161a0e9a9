/* Stand-in for an obfuscated support-library type that IconLayout holds; it has no members. */
package android.support.v4.app;

/** A type only. */
public class l {
}
