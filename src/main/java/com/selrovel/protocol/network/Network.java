package com.selrovel.protocol.network;

public class Network {

    public enum Type {
        WIFI("WIFI"), G2("2G"), G3("3G"), G4("4G"), OTHER("OTHER");

        public final String name;

        Type(String name) {
            this.name = name;
        }

        public static Type parse(String name) {
            for (Type type : values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            return OTHER;
        }
    }

    public static class State {
        public Type type;
        public String name;
        public boolean connected;
        private int failures;

        public State(Type type, String name) {
            this.type = type;
            this.name = name;
        }

        /**
         * Counts one more connect failure on this network and gives the count.
         */
        public int failureCount() {
            return ++failures;
        }

        public void resetFailures() {
            failures = 0;
        }

        @Override
        public String toString() {
            return type.name + " " + name + (connected ? " connected" : " disconnected");
        }
    }

    public interface ChangeListener {
        void onChange(State state);
    }
}
