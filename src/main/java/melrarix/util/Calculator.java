package melrarix.util;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;

/**
 * The calculator the tool bar opens: a four-function calculator working in decimal numbers.
 */
public class Calculator extends DialogPanel {
    private JTextField display = new JTextField("0");
    private BigDecimal accumulator;
    private char pendingOp;
    private boolean startNew = true;

    public Calculator() {
        setLayout(new BorderLayout(0, 6));
        display.setEditable(false);
        display.setHorizontalAlignment(JTextField.RIGHT);
        display.setFont(new Font("Dialog", Font.BOLD, 16));
        add(display, BorderLayout.NORTH);
        String keys[] = { "7", "8", "9", "/", "4", "5", "6", "*", "1", "2", "3", "-",
                          "0", ".", "=", "+", "C", "±", "←", "%" };
        JPanel keyPanel = new JPanel(new GridLayout(5, 4, 4, 4));
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                key(e.getActionCommand());
            }
        };
        for (int i = 0; i < keys.length; i++) {
            JButton b = new JButton(keys[i]);
            b.setActionCommand(keys[i]);
            b.addActionListener(l);
            keyPanel.add(b);
        }
        add(keyPanel, BorderLayout.CENTER);
    }

    /**
     * Handles one key: digits and '.', an operator, '=', 'C' (clear), '±', '←' (back), '%'.
     */
    void key(String k) {
        char c = k.charAt(0);
        String text = display.getText();
        try {
            if (Character.isDigit(c) || c == '.') {
                if (startNew || text.equals("0") && c != '.') {
                    text = c == '.' ? "0." : k;
                    startNew = false;
                } else if (c != '.' || text.indexOf('.') < 0) {
                    text = text + k;
                }
            } else if (c == 'C') {
                accumulator = null;
                pendingOp = 0;
                text = "0";
                startNew = true;
            } else if (c == '±') {
                text = new BigDecimal(text).negate().toPlainString();
            } else if (c == '←') {
                if (!startNew)
                    text = text.length() > 1 ? text.substring(0, text.length() - 1) : "0";
            } else if (c == '%') {
                text = new BigDecimal(text).movePointLeft(2).stripTrailingZeros().toPlainString();
                startNew = true;
            } else {
                BigDecimal value = new BigDecimal(text);
                if (accumulator == null || pendingOp == 0)
                    accumulator = value;
                else if (!startNew || c == '=')
                    accumulator = apply(accumulator, pendingOp, value);
                pendingOp = c == '=' ? 0 : c;
                text = accumulator.stripTrailingZeros().toPlainString();
                if (c == '=')
                    accumulator = null;
                startNew = true;
            }
        } catch (ArithmeticException ex) {
            text = "除数为零";
            accumulator = null;
            pendingOp = 0;
            startNew = true;
        } catch (NumberFormatException ex) {
            text = "0";
            startNew = true;
        }
        display.setText(text);
    }

    private static BigDecimal apply(BigDecimal a, char op, BigDecimal b) {
        switch (op) {
            case '+' : return a.add(b);
            case '-' : return a.subtract(b);
            case '*' : return a.multiply(b);
            case '/' : return a.divide(b, 10, BigDecimal.ROUND_HALF_UP);
        }
        return b;
    }

    /**
     * Opens the calculator dialog.
     */
    public static void showCalculatorDialog() {
        new Calculator().showDialog(null, "计算器", new JButton[] { new JButton("关闭") });
    }
}
