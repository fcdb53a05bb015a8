/*
 * Deprecated empty subclass that only exposes c5.a_2 under this name.
 */
package app.compat;

@Deprecated
public class LegacyEdgeTreatment extends c5.a_2 {
}
