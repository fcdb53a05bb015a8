/*
 * Deprecated empty subclass that only exposes b5.b_2 under this name.
 */
package app.compat;

@Deprecated
public class LegacyCornerTreatment extends b5.b_2 {
}
