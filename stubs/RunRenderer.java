/*
 * Stand-in for the SMS billing sender of the level shop. Billing is not rebuilt: run() sends no
 * message and the purchase stays unpaid, so nothing is ever unlocked through it.
 */
public final class RunRenderer implements Runnable {

    private static RunRenderer instance;

    /** The codes of the last purchase asked for. */
    String serviceCode;
    String billingCode;

    public static synchronized RunRenderer getInstance() {
        if (instance == null) {
            instance = new RunRenderer();
        }
        return instance;
    }

    public void setMessage(String serviceCode, String billingCode) {
        this.serviceCode = serviceCode;
        this.billingCode = billingCode;
    }

    public void run() {
        System.out.println("RunRenderer stand-in: no SMS sent for service " + serviceCode
                + ", billing " + billingCode + "; the purchase is unpaid");
    }
}
