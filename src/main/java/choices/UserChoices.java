/*
 * A mutable holder that the flow's steps fill through setters and read back later; every field is
 * null or false until its step sets it.
 */
package choices;

import java.util.List;
import java.util.UUID;

/**
 * What the subscriber chose along the subscribe flow's steps.
 */
public class UserChoices {
    public enum PaymentMode { CARD, DIRECT_DEBIT }

    private List<UUID> documents;
    private String promoCode;
    private PaymentMode paymentMode;
    /**
     * Stored apart from paymentMode; nothing here ties the two together.
     */
    private boolean sddAccepted;

    public List<UUID> getDocuments() {
        return documents;
    }

    public void setDocuments(List<UUID> documents) {
        // The list is stored as passed, so later changes by the caller show here.
        this.documents = documents;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public PaymentMode getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public boolean isSddAccepted() {
        return sddAccepted;
    }

    public void setSddAccepted(boolean sddAccepted) {
        this.sddAccepted = sddAccepted;
    }
}
