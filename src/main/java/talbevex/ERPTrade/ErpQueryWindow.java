/*
 * Empty class with only a no-argument constructor.
 */
package talbevex.ERPTrade;

public class ErpQueryWindow {

  public ErpQueryWindow() {
  }
}
