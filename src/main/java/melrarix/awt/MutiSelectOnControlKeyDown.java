/*
 * Lets a list tell the custom list UI whether a plain click clears the other selections.
 */
package melrarix.awt;

public interface MutiSelectOnControlKeyDown {
  public boolean getMutiSelectOnControlKeyDown();
}
