/*
 * Stand-in for the outside framework's service base class, which no registry serves: it gives
 * subclasses a logger that takes a code and a message, handed on to java.util.logging.
 */
package com.yqbsoft.laser.service.suppercore.supper;

import java.util.logging.Logger;

public class ObjectService {

    protected final CodeLogger logger = new CodeLogger(Logger.getLogger(getClass().getName()));

    public static class CodeLogger {

        private final Logger log;

        public CodeLogger(Logger log) {
            this.log = log;
        }

        public void info(String code, String msg) {
            log.info(code + " " + msg);
        }

        public void error(String code, String msg) {
            log.severe(code + " " + msg);
        }
    }
}
