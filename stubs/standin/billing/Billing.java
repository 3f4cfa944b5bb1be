// A plain billing stand-in, for local runs and tests: no payment service is reached. Every payment
// answers unpaid, unless a test's own call has set payer.
package standin.billing;

import java.util.function.Predicate;

public final class Billing {

    /** Answers whether the order with this number got paid. */
    public static Predicate<String> payer = orderNo -> false;

    public static boolean pay(String orderNo) {
        return payer.test(orderNo);
    }
}
