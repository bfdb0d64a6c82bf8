/*
 * Holds two payment status display labels in a fixed-size list.
 */
package app.payment;

import java.util.Arrays;
import java.util.List;

public class PaymentStatus {


    final static public List<String> statusLabels =
            Arrays.asList("未支付","已支付");
}
