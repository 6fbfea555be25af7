/*
 * Connects the script-facing wearable API to native wearable services. execute picks a branch by
 * method name and checks each argument's count, nullness and type. It then passes the values to
 * the WearableModule singleton, the ForegroundListenerRegistry singleton or static setters on
 * KonyWearableListenerService. Script nil and Java null are treated alike, optional parameters
 * become null, and a bad argument stops the call with a LuaError before any service is reached.
 * Too few arguments give code 100, and a missing or mistyped required value gives 101. Only
 * getConnectedNodes returns a value; every other branch, and any unknown name, returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Holds no fields of its own, so each call depends only on its arguments and the shared
 * singletons.
 */
public final class WearableLibrary extends JSLibrary {

    @Override
    public final Object[] execute(final String name, final Object[] args) {
        // Interning lets the == tests below match the interned string literals.
        String methodName = name.intern();

        if (methodName == "putDataItem") {
            com.solvavo.api.wearable.WearableModule module;
            // putDataItem(path, payload, statusCallback,options)
            String path;
            LuaTable payloadTable;
            Function statusCallback;
            // Starts as null because the fourth argument is optional and may never be read.
            LuaTable options = null;
            // At least three arguments are required because path, payload and callback are read by
            // index. The fourth, options, is read only when it is present.
            if (args == null || args.length < 3) {
                // throw exception
                throw new LuaError(100, "Error",
                                   "Insufficient number of arguments passed to kony.wearable.putDataItem()");
            } else {
                // The path is required, so nil is rejected with 101 before any conversion is
                // tried.
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error",
                                       "path argument of kony.wearable.putDataItem() can't be null ");
                } else {
                    // 2 requests conversion to a string
                    path = (String)  CommonUtil.convertToType(args[0], 2);
                    // A null result from the string conversion is reported as a wrong argument
                    // type.
                    if (path == null) {
                        // throw exception Invalid type of arguments passed to path parameter of putDataItem
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
                    }
                    // Only the first character is checked: "/sync" and "//sync" pass, while "sync"
                    // is rejected.
                    if (!path.startsWith("/")) {
                        throw new LuaError(101, "Error",
                                           "path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
                    }
                }
                // payloadTable : optional
                if (args[1] == LuaNil.nil || args[1] == null) {
                    // A missing payload is allowed and reaches the module as null.
                    payloadTable = null;
                } else {

                    // A payload that is given must be a table.
                    if (args[1] instanceof LuaTable) {
                        payloadTable = (LuaTable) args[1];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
                    }
                    // An empty table is rejected even though nil is accepted. A caller therefore
                    // sends either no payload or at least one entry.
                    if (payloadTable.map.size() == 0) {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()" + ": " + "Expected type is object with key:value pair's");
                    }
                }
                // statusCallback
                if (args[2] == LuaNil.nil || args[2] == null) {
                    // A missing status callback is allowed; the module receives null.
                    statusCallback = null;
                } else {
                    if (args[2] instanceof Function) {
                        statusCallback = (Function) args[2];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to statusCallback parameter of kony.wearable.putDataItem()");
                    }
                }
                // options
                if ((args.length > 3) && ((args[3] != LuaNil.nil) && (args[3] != null))) {

                    // Options are checked only when a fourth argument exists and is not nil. Any
                    // value there that is not a table is an error.
                    if (args[3] instanceof LuaTable) {
                        options = (LuaTable) args[3];
                    } else {
                        //Throw an exception
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");
                    }

                }
            }
            // The module is fetched only after every check has passed, so a rejected call never
            // reaches it.
            module = com.solvavo.api.wearable.WearableModule.getInstance();
            // Nothing from the module is returned; this branch ends with the shared null return.
            module.sendDataItem2(path, payloadTable, statusCallback, options);


        } else if (methodName == "addForegroundDataItemListener") {

            Function onDataItemReceiver;
            Function errorCallback;

            // Both slots must be present even though the error callback may be nil, so a call with
            // only the receiver raises 100.
            if (args == null || args.length < 2) {
                throw new LuaError(100, "Error",
                                   "Insufficient number of arguments passed to kony.wearable.addForegroundDataItemListener ()");
            } else {
                // The receiver is required and must be a function.
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error",
                                       "onDataItemReceiver parameter of kony.wearable.addForegroundDataItemListener() can't be null ");
                } else {

                    if (args[0] instanceof Function) {
                        onDataItemReceiver = (Function) args[0];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
                    }
                }
                // errorCallback
                if (args[1] == LuaNil.nil || args[1] == null) {
                    // A nil error callback is passed on as null.
                    errorCallback = null;
                } else {

                    if (args[1] instanceof Function) {
                        errorCallback = (Function) args[1];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundDataItemListener()");
                    }
                }

            }

            // Registers the pair with the foreground registry. removeForegroundDataItemListener,
            // below, takes no arguments at all.
            com.solvavo.api.wearable.ForegroundListenerRegistry.getInstance().addDataItemListener(onDataItemReceiver,
                                                                                                   errorCallback);
        } else if (methodName == "setDataItemListener") {
            Function onDataItemReceiver;
            // One argument is required, but it may be nil.
            if (args == null || args.length <= 0) {
                throw new LuaError(100, "Error",
                                   "Insufficient number of arguments passed to kony.wearable.setDataItemListener ()");
            } else {

                // Unlike the foreground variant, nil is accepted here and passed on as null rather
                // than rejected.
                if ((args[0] == LuaNil.nil || args[0] == null)) {
                    onDataItemReceiver = null;
                } else if ((args[0] instanceof Function)) {
                    onDataItemReceiver = (Function) args[0];
                } else {
                    throw new LuaError(101, "Error",
                                       "Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
                }
            }
            // A static setter on the service class, so no instance is fetched first.
            KonyWearableListenerService.setDataItemListener(onDataItemReceiver);

        } else if (methodName == "removeForegroundDataItemListener") {
            // Reads no arguments, so it works even when args is null.
            com.solvavo.api.wearable.ForegroundListenerRegistry.getInstance().removeDataItemListener();

        } else if (methodName == "sendMessage") {
            String path;
            Object payload;
            Function statusCallback;
            // Null unless a fourth argument is supplied and passes the table check.
            LuaTable options = null;
            // sendMessage(path, payload, statusCallback,options)
            if (args == null || args.length < 3) {
                // throw exception
                throw new LuaError(100, "Error",
                                   "Insufficient number of arguments passed to kony.wearable.sendMessage()");
            } else {

                // The path follows the same rules as in putDataItem: required, converted to a
                // string and starting with a slash.
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error",
                                       "path parameter of kony.wearable.sendMessage() can't be null ");
                } else {
                    path = (String)  CommonUtil.convertToType(args[0], 2);
                    if (path == null) {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
                    }
                    // "/chat" passes and "chat" is rejected; only the first character is tested.
                    if (!path.startsWith("/")) {
                        throw new LuaError(101, "Error",
                                           "path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
                    }
                }

                // payload: a string or raw bytes, passed on as is
                if (args[1] == LuaNil.nil || args[1] == null) {
                    // A missing payload is passed on as null.
                    payload = null;
                } else {
                    // Accepts a String or RawBytes object and passes it on unchanged. Tables and
                    // numbers are rejected here, unlike putDataItem, which requires a non-empty
                    // table.
                    if (args[1] instanceof String || args[1] instanceof RawBytes) {
                        payload = args[1];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
                    }
                }
                // The status callback is optional; nil becomes null.
                if (args[2] == LuaNil.nil || args[2] == null) {
                    statusCallback = null;
                } else {
                    if (args[2] instanceof Function) {
                        statusCallback = (Function) args[2];
                    } else {
                        throw new LuaError(101, "Error", "Invalid type of argument passed "
                                                                                            + "to statusCallback parameter of kony.wearable.sendMessage()");
                    }
                }
                // Options are read only when there is a fourth argument and it is not nil.
                if ((args.length > 3) && ((args[3] != LuaNil.nil) && (args[3] != null))) {
                    if (args[3] instanceof LuaTable) {
                        options = (LuaTable) args[3];
                    } else {
                        //Throw an exception
                        throw new LuaError(101, "Error", "Invalid type of argument "
                                                                                            + "passed to options parameter of kony.wearable.sendMessage()");
                    }
                }
            }
            // Goes to sendMessageItem2 on the module singleton; nothing is returned to the script.
            com.solvavo.api.wearable.WearableModule.getInstance().sendMessageItem2(path, payload, statusCallback, options);
        } else if (methodName == "addForegroundMessageListener") {
            Function onMessageReceiver;
            Function errorCallback;

            // Both slots are required, but the second may be nil.
            if (args == null || args.length < 2) {
                throw new LuaError(100, "Error",
                                   "Insufficient number of arguments passed to kony.wearable.addForegroundMessageListener ()");
            } else {
                // The message receiver must be a non-nil function.
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error",
                                       "MessageListener parameter of kony.wearable.addForegroundMessageListener() can't be null ");
                } else {
                    if (args[0] instanceof Function) {
                        onMessageReceiver = (Function) args[0];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
                    }
                }
                // A nil error callback is passed on as null.
                if (args[1] == LuaNil.nil || args[1] == null) {
                    errorCallback = null;
                } else {
                    if (args[1] instanceof Function) {
                        errorCallback = (Function) args[1];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundMessageListener()");
                    }
                }
            }
            // Registers the pair with the foreground registry; removeForegroundMessageListener
            // takes no arguments.
            com.solvavo.api.wearable.ForegroundListenerRegistry.getInstance().addMessageListener(onMessageReceiver,
                                                                                                  errorCallback);
        } else if (methodName == "setMessageListener") {
            Function onMessageReceiver;
            // One argument is required, and nil is a valid value.
            if (args == null || args.length <= 0) {
                throw new LuaError(100, "Error",
                                   "Insufficient number of arguments passed to kony.wearable.setMessageListener()");
            } else {
                // A nil listener is accepted and passed on as null, as in setDataItemListener.
                if ((args[0] == LuaNil.nil || args[0] == null)) {
                    onMessageReceiver = null;
                } else if ((args[0] instanceof Function)) {
                    onMessageReceiver = (Function) args[0];
                } else {
                    throw new LuaError(101, "Error",
                                       "Invalid type of parameter passed to  kony.wearable.setMessageListener()");
                }
            }

            // Static setter on the service class; no module instance is involved.
            KonyWearableListenerService.setMessageItemListener(onMessageReceiver);


        } else if (methodName == "removeForegroundMessageListener") {
            // Reads no arguments, so args may be null or empty.
            com.solvavo.api.wearable.ForegroundListenerRegistry.getInstance().removeMessageListener();
        } else if (methodName == "getConnectedNodes") {
            // Reads no arguments and is the only branch whose result goes back to the script, as
            // the array from getConnectedNodes2.
            com.solvavo.api.wearable.WearableModule.getInstance();
            return com.solvavo.api.wearable.WearableModule.getConnectedNodes2();
        } else if (methodName == "addCapabilityChangeListener") {
            /**
             * addCapabilityChangeListener(capability,onCapability
             * changed,errorCallback)
             */
            String capability;
            Function onCapabilityChanged;
            Function errorCallback;

            // Three slots are required: capability name, change callback and error callback. Only
            // the last may be nil.
            if (args == null || args.length < 3) {
                throw new LuaError(100, "Error",
                                   "Insufficient number of arguments passed to kony.wearable.addCapabilityChangeListener()");
            } else {
                /**
                 * capability string
                 */
                if (args[0] == LuaNil.nil || args[0] == null) {
                    // The capability name must be given; nil raises 101.
                    throw new LuaError(101, "Error",
                                       "capability argument of kony.wearable.addCapabilityChangeListener() can't be null ");
                } else {
                    capability = (String)  CommonUtil.convertToType(args[0], 2);
                    // A capability that does not convert to a string raises 101.
                    if (capability == null) {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to path parameter of kony.wearable.addCapabilityChangeListener()");
                    }
                }

                /**
                 * Functionfor callback
                 */
                if (args[1] == LuaNil.nil || args[1] == null) {
                    // The change callback is required, unlike the error callback.
                    throw new LuaError(101, "Error",
                                       "onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener() can't be null ");
                } else {
                    if (args[1] instanceof Function) {
                        onCapabilityChanged = (Function) args[1];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener()");
                    }
                }
                /**Error callback */
                if (args[2] == LuaNil.nil || args[2] == null) {
                    // A nil error callback is passed on as null.
                    errorCallback = null;
                } else {
                    if (args[2] instanceof Function) {
                        errorCallback = (Function) args[2];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityChangeListener()");
                    }
                }

            }
            // The module receives the capability name, the callback and the error callback, which
            // may be null.
            com.solvavo.api.wearable.WearableModule.getInstance().addCapabilityListener(capability,
                                                                                                                        onCapabilityChanged,
                                                                                                                        errorCallback);
        } else if (methodName == "removeCapabilityChangeListener") {
            /** removeCapabilityChangeListener(capability) */
            String capability;
            // Exactly the capability name is read, so one argument is enough.
            if (args == null || args.length <= 0) {
                throw new LuaError(100, "Error",
                                   "Insufficient number of arguments passed "
                                   + "to kony.wearable.removeCapabilityChangeListener()");
            } else {
                /**
                 * capability string
                 */
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error",
                                       "capability argument of kony.wearable.removeCapabilityChangeListener() can't be null ");
                } else {
                    // Converted to a string the same way as in addCapabilityChangeListener.
                    capability = (String)  CommonUtil.convertToType(args[0], 2);
                    if (capability == null) {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityChangeListener()");
                    }
                }
            }
            // The capability name is the only value passed to removeCapabilityListener.
            com.solvavo.api.wearable.WearableModule.getInstance().removeCapabilityListener(capability);
        } else if (methodName == "getCapabilityAsync") {
            String capability;
            Function capabilityCallback;
            // Both the capability and the callback are required; neither may be nil.
            if (args == null || args.length < 2) {
                throw new LuaError(100, "Error",
                                   "Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
            } else {
                /**
                 * for capability argument
                 */
                if (args[0] == LuaNil.nil || args[0] == null) {
                    throw new LuaError(101, "Error",
                                       "capability argument of kony.wearable.getCapabilityAsync() can't be null ");
                } else {
                    // A null result from the conversion raises 101.
                    capability = (String)  CommonUtil.convertToType(args[0], 2);
                    if (capability == null) {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
                    }
                }

                /**
                 * function callback
                 */
                if (args[1] == LuaNil.nil || args[1] == null) {
                    // The callback is required; this branch itself returns null to the script.
                    throw new LuaError(101, "Error",
                                       "capabilityCallback parameter of getCapabilityAsync can't be null ");
                } else {
                    if (args[1] instanceof Function) {
                        capabilityCallback = (Function) args[1];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
                    }
                }
            }
            // The module receives the converted capability and the callback.
            com.solvavo.api.wearable.WearableModule.getInstance().getCapabilityAsync(capability,
                                                                                                                   capabilityCallback);
        } else if (methodName == "openAppListingInPlayStoreOnRemoteDevice") {
            /**
             * openAppListingInPlayStoreOnRemoteDevice(appPackageName,nodeId,
             * statusCallback)
             */
            String appPackageName;
            String nodeId;
            Function statusCallback;
            // Three slots are required: package name, node id and status callback. Only the
            // callback may be nil.
            if (args == null || args.length < 3) {
                throw new LuaError(100, "Error",
                                   "Insufficient number of arguments passed to kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
            } else {
                /** appPackageName argument */
                if (args[0] == LuaNil.nil || args[0] == null) {
                    // The package name must be given; nil raises 101.
                    throw new LuaError(101, "Error",
                                       "appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
                } else {
                    // Converted with the same string conversion as the paths above.
                    appPackageName = (String)  CommonUtil.convertToType(args[0], 2);
                    if (appPackageName == null) {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to appPackageName parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                    }
                }
                /** * nodeId argument */
                if (args[1] == LuaNil.nil || args[1] == null) {
                    // The node id is required, like the package name.
                    throw new LuaError(101, "Error",
                                       "nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
                } else {
                    // A node id that does not convert to a string raises 101.
                    nodeId = (String)  CommonUtil.convertToType(args[1], 2);
                    if (nodeId == null) {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to nodeId parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                    }
                }
                /** statusCallback */
                if (args[2] == LuaNil.nil || args[2] == null) {
                    // A nil status callback is passed on as null.
                    statusCallback = null;
                } else {
                    if (args[2] instanceof Function) {
                        statusCallback = (Function) args[2];
                    } else {
                        throw new LuaError(101, "Error",
                                           "Invalid type of argument passed to statusCallback parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
                    }
                }

            }
            // Forwarded to openAppInPlayStore on the module singleton.
            com.solvavo.api.wearable.WearableModule.getInstance().openAppInPlayStore(appPackageName,
                                                                                                                                                 nodeId,
                                                                                                                                                 statusCallback);

        }

        // Reached by every branch except getConnectedNodes, and by unknown names, so all of them
        // return null.
        return null;
    }

    @Override
    public String getNameSpace() {
        // No namespace name is given, whereas BrowserWidgetLibrary returns a fixed one.
        return null;
    }
}
