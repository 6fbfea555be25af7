/*
 * Registers a JS namespace, BOCWidgets, with one class, SignatureWidget, which creates signature
 * widget instances and exposes two methods by index. getClasses builds a fresh array on each call.
 * execute maps index 0 to saveImage and 1 to clear, and returns arrays of a value plus a numeric
 * status.
 */
package com.solvavo.customwidget;

import com.solvavo.api.ui.KonyCustomWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.ixtebex.bocagentstaging.bocsignaturewidget.BOCSignatureWidget;

import java.util.Hashtable;

public class N_BOCWidgets extends JSLibrary {
    Library[] libs;

    public N_BOCWidgets() {
        super();

        this.libs = null;
    }

    @Override
    public Library[] getClasses() {
        this.libs = new Library[1];
        this.libs[0] = new SignatureWidget();
        return this.libs;
    }

    @Override
    public String getNameSpace() {
        return "BOCWidgets";
    }

    /**
     * The order of the methods array sets the indices used by execute: saveImage is 0 and clear is
     * 1.
     */
    static class SignatureWidget extends JSLibrary {
        public static final String clear = "clear";
        private static Hashtable<String, Integer> propertyTypeMappings = null;
        public static final String saveImage = "saveImage";
        String[] methods;
        String[] props;

        public SignatureWidget() {
            super();

            this.methods = new String[]{"saveImage", "clear"};
            this.props = new String[0];
        }

        @Override
        public Object createInstance(Object[] args, long jsObject) {
            // Every instance shares one mapping table, which stays empty because props is empty.
            if(SignatureWidget.propertyTypeMappings == null) {
                SignatureWidget.propertyTypeMappings = new Hashtable<>();
            }

            KonyCustomWidget widget = new BOCSignatureWidget();
            widget.initProperties(args, jsObject, SignatureWidget.propertyTypeMappings);
            return widget;
        }

        @Override
        public Object[] execute(int methodIndex, Object[] args) {
            Object[] result;
            try {
                // length < 0 can never hold, so only more than one argument returns {100.0,
                // "Invalid Params"}. With zero arguments, reading args[0] throws, and the catch
                // below builds the result.
                int length = args.length;
                switch(methodIndex) {
                    case 0: {
                        if(length < 0 || length > 1) {
                            return new Object[]{new Double(100), "Invalid Params"};
                        }

                        result = this.saveImage(args[0]);
                        break;
                    }
                    case 1: {
                        if(length < 0 || length > 1) {
                            return new Object[]{new Double(100), "Invalid Params"};
                        }

                        result = this.clear(args[0]);
                        break;
                    }
                    // An unknown index returns null.
                    default: {
                        result = null;
                        break;
                    }
                }
            }
            catch(Exception e) {
                // The error result has three slots: the message, 101.0, and the message again.
                result = new Object[3];
                result[0] = e.getMessage();
                result[1] = new Double(101);
                result[2] = e.getMessage();
            }

            return result;
        }

        @Override
        public String[] getMethods() {
            return this.methods;
        }

        @Override
        public String[] getProperties() {
            return this.props;
        }

        @Override
        public String getNameSpace() {
            return "SignatureWidget";
        }

        /**
         * args[0] must be a BOCSignatureWidget; if the cast fails, execute turns it into the 101
         * result. On success it returns the saved image value and 0.0.
         */
        public final Object[] saveImage(Object widget) {
            return new Object[]{((BOCSignatureWidget)widget).saveImage(), new Double(0)};
        }

        public final Object[] clear(Object widget) {
            ((BOCSignatureWidget)widget).clear();
            // clear has no value to return, so it gives nil with status 0.0.
            return new Object[]{LuaNil.nil, new Double(0)};
        }
    }
}
