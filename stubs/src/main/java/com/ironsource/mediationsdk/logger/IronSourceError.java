// Stand-in for IronSource's error.
package com.ironsource.mediationsdk.logger;

/**
 * Message only; IronSource's error also carries an error code.
 */
public class IronSourceError {

    public final String message;

    public IronSourceError(String message) {
        this.message = message;
    }
}
