package melrarix.awt;

import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * This class is a javax.swing.JPanel which can have its insets specified.
 * 
 */
public class InsetsedJPanel extends JPanel {

  private Insets panelInsets;

  public InsetsedJPanel(final Insets _myinsets) {
    panelInsets = _myinsets;
  }

  public InsetsedJPanel(
      final int top, final int left, final int bottom, final int right) {
    panelInsets = new Insets(top, left, bottom, right);
  }

  public InsetsedJPanel(LayoutManager layout, Insets _myinsets) {
    super(layout);
    panelInsets = _myinsets;
  }

  public InsetsedJPanel(
      LayoutManager layout, int top, int left, int bottom, int right) {
    super(layout);
    panelInsets = new Insets(top, left, bottom, right);
  }

  /**
   * As our panel's "specified insets" take precedence over any that the
   * superclass supplies, the overridden getInsets() returns the specified
   * insets. If they are null (not set), the super's insets are returned.
   * 
   * @return the insets for the panel.
   */
  @Override
  public Insets getInsets() {
    // A null value falls back to the superclass insets, so the one-argument constructors may take
    // null.
    return (panelInsets != null) ? panelInsets : super.getInsets();
  }
};
