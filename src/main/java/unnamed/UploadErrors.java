/*
 * Defines numeric upload error codes and one UploadError constant per code. Each constant is an
 * anonymous subclass whose constructor registers it in a shared map keyed by code, so fromCode can
 * turn a received code back into its constant.
 */
package unnamed;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public interface UploadErrors {

    interface UploadErrorCodes {
        public static final int FILE_NOT_FOUND_CODE       = 40001;
        public static final int FILE_SIZE_ZERO_CODE       = 40002;
        public static final int UPLOAD_PARAM_EMPTY_CODE   = 40003;
        public static final int UPLOAD_TIMEOUT_CODE       = 40005;

        public static final int PROTOCOL_NETWORK_ERROR_CODE   = 40006;
        public static final int UPLOAD_SERVER_ERROR_CODE      = 40007;
        public static final int FILE_CHECKSUM_MISMATCH_CODE   = 40008;

        public static final int CLIENT_INTERRUPTED_CODE = 40009;

        public static final int FILE_READ_ERROR_CODE     = 40010;
        public static final int UNSUPPORTED_FILE_CODE     = 40011;

        public static final int UNKNOWN_ERROR_CODE        = 40020;
    }

    public static final UploadError FILE_NOT_FOUND = new UploadError(UploadErrorCodes.FILE_NOT_FOUND_CODE, "File not found") {};
    public static final UploadError FILE_SIZE_ZERO = new UploadError(UploadErrorCodes.FILE_SIZE_ZERO_CODE, "File size zero") {};
    public static final UploadError UPLOAD_PARAM_EMPTY = new UploadError(UploadErrorCodes.UPLOAD_PARAM_EMPTY_CODE, "Upload parameter empty") {};

    public static final UploadError UPLOAD_TIMEOUT = new UploadError(UploadErrorCodes.UPLOAD_TIMEOUT_CODE, "Upload timeout") {};

    public static final UploadError PROTOCOL_NETWORK_ERROR = new UploadError(UploadErrorCodes.PROTOCOL_NETWORK_ERROR_CODE, "LWP protocol network error") {};

    public static final UploadError UPLOAD_SERVER_ERROR = new UploadError(UploadErrorCodes.UPLOAD_SERVER_ERROR_CODE, "Upload server error") {};

    public static final UploadError FILE_CHECKSUM_MISMATCH = new UploadError(UploadErrorCodes.FILE_CHECKSUM_MISMATCH_CODE, "File checksum not match") {};

    public static final UploadError CLIENT_INTERRUPTED = new UploadError(UploadErrorCodes
            .CLIENT_INTERRUPTED_CODE, "Client interrupt upload") {
    };
    public static final UploadError FILE_READ_ERROR = new UploadError(UploadErrorCodes
            .FILE_READ_ERROR_CODE,
                    "File read error") {
    };

    public static final UploadError UNSUPPORTED_FILE = new UploadError(UploadErrorCodes.UNSUPPORTED_FILE_CODE, "Unsupport file error") {};

    /**
     * UploadReply reports this constant for any response status other than OK.
     */
    public static final UploadError UNKNOWN_ERROR = new UploadError(UploadErrorCodes.UNKNOWN_ERROR_CODE, "Unknown error") {};

    abstract class UploadError {
        private final int code;
        private final String reason;

        /**
         * Filled only by the constructor, so it holds just the errors built so far. Using
         * UploadError alone does not initialize UploadErrors, so the constants above are
         * registered only once UploadErrors is first used.
         */
        private static final Map<Integer, UploadError> ERRORS_BY_CODE =
                new HashMap<Integer, UploadError>();

        /**
         * Returns null for a code that no constructed error registered.
         */
        public static UploadError fromCode(int value) {
            synchronized (ERRORS_BY_CODE) {
                UploadError status = ERRORS_BY_CODE.get(value);
                return status;
            }
        }

        /**
         * Registers this instance under its code; a later error with the same code replaces the
         * earlier one in the map.
         */
        protected UploadError(int code, String reason) {
            synchronized (ERRORS_BY_CODE) {
                this.code = code;
                this.reason = reason;
                ERRORS_BY_CODE.put(code, this);
            }
        }

        public int getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }

        /**
         * Gives only the code, for example "40001" for FILE_NOT_FOUND.
         */
        @Override
        public String toString() {
            return String.valueOf(code);
        }

        /**
         * Requires the same runtime class. Each constant above is its own anonymous subclass, so
         * two different constants never compare equal, even with equal code and reason.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            UploadError status = (UploadError) o;

            if (code != status.code) return false;
            if (!reason.equals(status.reason)) return false;

            return true;
        }

        /**
         * Combines code and reason, the same fields equals compares.
         */
        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{code, reason});
        }
    }
}
