/*
 * Anti-addiction API error codes, each carrying a fixed integer grouped by tens: 1x for the
 * Authorator group, 2x for RIN and identity checks, 4x for semantic rejections, 5x for system
 * faults and 60 for refusal.
 */
package com.talrator.common.antiaddiction.api;

/**
 * anti-addiction API error codes
 */
public enum ErrorCode {
    /* Authorator errors */
    AUTH_UNKNOWN_PROVIDER(10),
    AUTH_PARAMS(11),
    AUTH_FAIL(12),

    /* RIN errors */
    RIN_MALFORMED(20),
    RIN_CHECKSUM(21),
    ID_INVALID(22),
    NAME_INVALID(23),

    /* Semantics */
    UNKNOWN_APP(40),
    UNAUTHORIZED(41),
    RESTRICTED(42),
    UNINIT(43),
    UNPROCESSABLE(44),
    DISALLOWED_TIME(45),

    /* System errors */
    SYSTEM(50),
    TIMEOUT(51),
    SESSION(52),
    GOVT_CONN(53),
    GOVT_SYS(54),

    /* Refusal errors */
    REFUSE(60);

    /**
     * This number is independent of ordinal(), so reordering the constants does not change what
     * getErrCode returns.
     */
    private final int errCode;

    ErrorCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }
}
