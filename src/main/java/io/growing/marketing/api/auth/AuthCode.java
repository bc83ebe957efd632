package io.growing.marketing.api.auth;

/**
 * The token endpoint's JSON answer, {"code": "..."}, as JSON.parseObject fills it.
 */
public class AuthCode {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
