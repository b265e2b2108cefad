package com.alibaba.wukong.im;

import java.io.Serializable;

/**
 * Group member
 * 
 */
public interface Member extends Serializable {
    /**
     * get user information
     * 
     * @return user information instance
     */
    User user();

    /**
     * role type
     * 
     * @return {@link RoleType} one of member
     */
    RoleType roleType();

    /**
     * group member role type
     * 
     */
    public enum RoleType {
        MASTER(1), // group creator
        ADMIN(2), // administrator
        ORDINARY(3), // ordinary member
        /**
         * Fallback for any code fromValue cannot match. It is also a real constant, so 127 maps
         * back to it.
         */
        UNKNOWN(127); // unknown

        private int type;

        private RoleType(int type) {
            this.type = type;
        }

        public int typeValue() {
            return this.type;
        }

        /**
         * Linear scan over values(). Returns UNKNOWN rather than null for unmatched codes.
         */
        public static RoleType fromValue(int value) {
            for (RoleType t : RoleType.values()) {
                if (t.typeValue() == value) {
                    return t;
                }
            }
            return UNKNOWN;
        }
    }
}
