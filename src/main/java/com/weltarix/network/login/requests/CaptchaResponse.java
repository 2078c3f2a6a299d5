/*
 * Captcha response: encrypted text, image as Base64 text, and a captcha token.
 */
package com.weltarix.network.login.requests;

public class CaptchaResponse {
    public String EncryptedText;
    public String Base64Image;
    public String CaptchaToken;
}
