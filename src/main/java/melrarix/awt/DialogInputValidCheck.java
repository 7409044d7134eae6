/*
 * A single-method contract that reports whether an input is currently valid.
 */
package melrarix.awt;

public interface DialogInputValidCheck {
    boolean isValid();
}
