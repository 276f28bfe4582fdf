package com.telmerio.cyclocity.vls.domain.model.email;

import java.io.Serializable;

/**
 * The content of an e-mail sent to the operator.
 */
public class SendMailData implements Serializable {
}
