/*
 * Exposes notification-settings calls to the script runtime. Each public static method takes the
 * raw argument array, validates its LuaTable fields, and then either throws a LuaError or stores
 * the values. Codes 101 and 100 flag a wrong argument count or type, 102 mostly flags a rejected
 * value inside the arguments, and 103 flags an unknown notification type; most failure paths log
 * an exit message first. Actions, categories, registrations and per-category properties go to a
 * NotificationStore that each method opens and closes within the same call. Badge and
 * payload-title flags go instead to the StartupInitializer.utils key-value store.
 */
package com.solvavo.notification;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.StartupInitializer;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

public final class NotificationSettingsBridge
{
  public static final Boolean TRUE_VALUE               = Boolean.TRUE;
  /**
   * False until pickTitleAndDescriptionFromPushPayload receives a convertible boolean, which is
   * then also written to the key-value store.
   */
  public static Boolean respectDefaultPushTitle;
  static {
	  Boolean flag = Boolean.FALSE;
	  respectDefaultPushTitle = flag;
  }


  /**
   * Validates an action definition, saves it, and returns a one-element array holding a new table
   * whose actionId is the given id. The first argument must be a LuaTable whose id and label are
   * both Strings. pspConfig may be nil or a table supplying image and visibleOn; any other
   * pspConfig value raises error 102. Saving an id that already exists replaces the stored action.
   */
  public static Object[] createAction(Object[] args)
  {
    Object notificationId;
    Object label;
    LuaTable actionTable;
    Double visibleOn;
    Object pspConfig;
    
    if (args == null || args.length <= 0)
    {
      KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.createAction "
                  + " via invalid no of args");
      throw new LuaError(101, "Error",
          "Invalid number of arguments for kony.notificationsettings.createAction()");
    }
    if (args[0] instanceof LuaTable == false)
    {
      KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.createAction "
                  + " via invalid luatable");
      throw new LuaError(100, "Error",
          "Invalid type of arguments for kony.notificationsettings.createAction()");

    }
    else
    {
      actionTable = (LuaTable) args[0];
      notificationId = actionTable.getTable("id");
      label = actionTable.getTable("label");
      if (!(notificationId instanceof String) || !(label instanceof String))
      {
        KonyApplication
            .getInstance()
            .logMessage(
                1,
                "KonyNotificationSettingsManager",
                " EXIT kony.notificationSettings.createAction "
                    + " via invalid notification id");
        throw new LuaError(100, "Error",
            "Invalid type of arguments for kony.notificationsettings.createAction()");
      }

      Object image = null;
      // Default when pspConfig is nil or omits visibleOn or gives a non-Double; e.g. pspConfig
      // {image='x'} saves image 'x' with visibleOn 1.0.
      visibleOn = 1.0;
      pspConfig = actionTable.getTable("pspConfig");
      if (pspConfig instanceof LuaTable) 
      {
        Object tempImage = ((LuaTable) pspConfig).getTable("image");
        // A missing key yields LuaNil.nil rather than null, so only a real value replaces the null
        // default.
        if(tempImage != LuaNil.nil) // protection against LuaNil
        {
          image = tempImage;
        }
        if (((LuaTable) pspConfig).getTable("visibleOn") instanceof Double) 
        {
          visibleOn = (Double)((LuaTable) pspConfig)
            .getTable("visibleOn");
        }
      }
      else if(pspConfig != LuaNil.nil)// protection against LuaNil
      {
        KonyApplication
        .getInstance()
        .logMessage(
            1,
            "KonyNotificationSettingsManager",
            " EXIT kony.notificationSettings.createAction " + " via invalid pspConfig");
        throw new LuaError(102, "Error",
            "Invalid pspConfig input for kony.notificationsettings.createAction()");
      }


      // If the database could not be opened the save is skipped silently and the call still
      // returns normally.
      final NotificationStore store = new NotificationStore();
      store.saveAction(notificationId, label, image, visibleOn);
      store.close();

      LuaTable table = new LuaTable();
      table.setTable("actionId", notificationId);
     
      KonyApplication.getInstance().logMessage(1,
          "KonyNotificationSettingsManager",
          " EXIT kony.notificationSettings.createAction  ");
      return new Object[]
      { table };
    }
  }

  /**
   * Saves a category with up to three action ids and returns a table holding its categoryId. Nil
   * actions store nothing, and so does an action table with an empty list, which leaves any
   * earlier record for that id unchanged. Each list entry must be a table with a String actionId,
   * otherwise error 102 is raised before any write.
   */
  public static Object[] createCategory(Object[] args)
  {
    Object categoryId;
    LuaTable categoryTable;
    LuaTable actionTable;
    Object actionId;
    // More than three actions raises 102; exactly three is allowed.
    final int actionsLimit = 3;
    String action;
    Object actions;
    StringBuffer buffer;
    if (args == null || args.length <= 0)
    {
      KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.createCategory "
                  + " via invalid args");
      throw new LuaError(101,
          "Error",
          "Invalid number of arguments for kony.notificationsettings.createCategory()");
    }
    if (args[0] instanceof LuaTable == false)
    {
      KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.createCategory "
                  + " via invalid luatable");
      throw new LuaError(100,
          "Error",
          "Invalid type of arguments for kony.notificationsettings.createCategory()");
    }
    else
    {
      categoryTable = (LuaTable) args[0];
      categoryId = categoryTable
          .getTable("categoryId");

      if (!(categoryId instanceof String))
      {
        KonyApplication
            .getInstance()
            .logMessage(
                1,
                "KonyNotificationSettingsManager",
                " EXIT kony.notificationSettings.createCategory "
                    + " via invalid category id");
        throw new LuaError(100,
            "Error",
            "Invalid type of arguments for kony.notificationsettings.createCategory()");
      }
      actions = categoryTable.getTable("actions");
      if (actions instanceof LuaTable)
      {
        if ( ((LuaTable) actions).list != null
            && ((LuaTable) actions).list.size() > 0)
        {
          if (((LuaTable) actions).list.size() > actionsLimit)
          {
            throw new LuaError(102,
                "Error",
                "Invalid number of actions for kony.notificationsettings.createCategory()");
          }
          buffer = new StringBuffer();
          for (int i = 0; i < ((LuaTable) actions).list.size(); ++i)
          {
            Object temp = ((LuaTable) actions).list.get(i);
            if (temp instanceof LuaTable == false)
            {
              throw new LuaError(102,
                  "Error",
                  "Invalid actions input for kony.notificationsettings.createCategory()");
            }
            actionTable = (LuaTable) ((LuaTable) actions).list.get(i);
            actionId = actionTable.getTable("actionId");
            if (!(actionId instanceof String))
            {
              throw new LuaError(102,
                  "Error",
                  "Invalid actions input for kony.notificationsettings.createCategory()");
            }

            action = actionId.toString();
            // Action ids are stored colon-separated; skip ids already present
            String actionCheck = ":" + action + ":";
            boolean checkCondition = true;
            if (buffer.indexOf(actionCheck) == -1
                && !buffer.toString().startsWith(action + ":"))
            {
              checkCondition = true;
            }
            else
            {
              checkCondition = false;
            }
            if (checkCondition)
            {
              buffer = buffer.append(actionId + ":");
            }

          }
          // The stored value is the colon-terminated list, e.g. 'a:ab:', which
          // NotificationStore.getCategoryActionIds splits back into ids.
          NotificationStore store = new NotificationStore();
          store.saveCategory(categoryId, buffer.toString());
          store.close();
        }
      }
      else if(actions != LuaNil.nil)
      {
          KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.createCategory " + " via invalid actions input");
          throw new LuaError(102, "Error",
              "Invalid actions input for kony.notificationsettings.createCategory()");
      }
    }
    // Reached on every non-throwing path, including nil actions and an empty action list, so the
    // caller gets the categoryId back even when nothing was saved.
    LuaTable table = new LuaTable();
    table.setTable("categoryId", categoryId);
    KonyApplication.getInstance().logMessage(1,
        "KonyNotificationSettingsManager",
        " EXIT kony.notificationSettings.createCategory ");
    return new Object[]
    { table };
  }

  /**
   * Marks categories as registered, which getCategoryActionIds requires before it returns a
   * category's actions. The argument table must hold a non-empty categories list whose entries are
   * tables with String categoryId values.
   */
  public static void registerCategory(Object[] args)
  {
    LuaTable table;
    Object tempLuaTable;
    if (args == null || args.length <= 0)
    {
      KonyApplication.getInstance().logMessage(
          1,
          "KonyNotificationSettingsManager",
          " EXIT kony.notificationSettings.registerCategory "
              + " via invalid args");
      throw new LuaError(101,
          "Error",
          "Invalid number of arguments for kony.notificationsettings.registerCategory()");
    }

    if (args[0] instanceof LuaTable == false)
    {
      KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.registerCategory "
                  + " via invalid LuaTable");
      throw new LuaError(100,
          "Error",
          "Invalid type of arguments for kony.notificationsettings.registerCategory()");
    }
    else
    {
      tempLuaTable = ((LuaTable) args[0]).getTable("categories");
      
      if((tempLuaTable instanceof LuaTable) == false) {
        throw new LuaError(102,
                "Error",
                "Invalid categories input for kony.notificationsettings.registerCategory()");
      }
      else {
        table = (LuaTable) tempLuaTable;
      }
      if (table.list == null || table.list.size() <= 0)
      {
        throw new LuaError(102,
            "Error",
            "Invalid categories input for kony.notificationsettings.registerCategory()");
      }

      // One store serves the whole loop and registrations are written one at a time, so an invalid
      // later entry throws after earlier entries are saved: with [{categoryId='c1'}, 5], 'c1'
      // stays registered and error 102 is raised.
      final NotificationStore store = new NotificationStore();
      int length = table.list.size();
      int i = 0;
      Object category;
      Object categoryId;
      while (i < length)
      {
          category = table.list.get(i);
          if(category instanceof LuaTable == false) {
            // A non-table entry gets a null id so the String check below rejects it with the same
            // error as a missing categoryId.
            categoryId = null;
          }
          else {
            categoryId = ((LuaTable) category).getTable("categoryId");
          }
        if (!(categoryId instanceof String))
        {
          // Closed here because the throw skips the close after the loop.
          store.close();
          throw new LuaError(102,
              "Error",
              "Invalid categories input for kony.notificationsettings.registerCategory()");
        }
        // Registering an id that is already present leaves the store unchanged, so duplicates in
        // the list are harmless.
        store.registerCategory(categoryId);
        ++i;
      }
      store.close();
      KonyApplication.getInstance().logMessage(1,
          "KonyNotificationSettingsManager",
          " EXIT kony.notificationSettings.registerCategory  ");
    }
  }

  /**
   * Stores key/value properties for a category whose categoryId must be a String. properties may
   * be nil, in which case nothing is saved, or a table whose keyed part is written, each key
   * replacing any earlier value for that category. Any other properties value raises error 102.
   */
  public static void setProperties(Object[] args)
  {
    LuaTable propertiesTable;
    if (args == null || args.length <= 0)
    {
      KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.setProperties "
                  + " via invalid args");
      throw new LuaError(101,
          "Error",
          "Invalid number of arguments for kony.notificationsettings.setProperties()");
    }
    if (args[0] instanceof LuaTable == false)
    {
      KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.setProperties "
                  + " via invalid LuaTable");
      throw new LuaError(100,
          "Error",
          "Invalid type of arguments for kony.notificationsettings.setProperties()");
    }
    else
    {
      Object categoryId = ((LuaTable) args[0])
          .getTable("categoryId");
    
      
      if ((categoryId instanceof String) == false) 
      {
        KonyApplication
        .getInstance()
        .logMessage(
            1,
            "KonyNotificationSettingsManager",
            " EXIT kony.notificationSettings.setProperties "
                + " via categoryId");
        throw new LuaError(100,
            "Error",
            "Invalid type of arguments for kony.notificationsettings.setProperties()");
      }
      final Object propertiesTemp =  ((LuaTable) args[0]).getTable("properties");
      if (propertiesTemp instanceof LuaTable)
      {
        propertiesTable = (LuaTable) propertiesTemp;
        if (propertiesTable.map != null &&  ((LuaTable) args[0]).map.size() > 0)
        {
          NotificationStore store = new NotificationStore();
          // Only the map part is passed, so positional list entries are not saved.
          store.saveProperties(propertiesTable.map, categoryId);
          store.close();
        }
      }
      else if(propertiesTemp != LuaNil.nil) // protection against LuaNil
      {
          KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.setProperties "
                  + " via invalid properties Values");
          throw new LuaError(102,
              "Error",
              "Invalid properties input for kony.notificationsettings.setProperties()");
      }
    }
    KonyApplication.getInstance().logMessage(1,
        "KonyNotificationSettingsManager",
        " EXIT kony.notificationSettings.setProperties ");
  }
  
  
  /**
   * Requires two arguments: a notification type String and a value that CommonUtil.toBoolean turns
   * into a Boolean, otherwise error 102. 'pushNotification' and 'localNotification' each write to
   * their own key; any other type raises 103 after logging.
   */
  public static void setShowBadge(Object[] args)
  {
    if (args == null || args.length < 2)
    {
      KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.setShowBadge "
                  + " via invalid args");
      throw new LuaError(101,
          "Error",
          "Invalid number of arguments for kony.notificationsettings.setShowBadge()");
    }
    
    Object showBadge = CommonUtil.toBoolean(args[1]);
    if (!(args[0] instanceof String) || showBadge == null)    //To check for the null input via JS 
    {
      throw new LuaError(102,
          "Error",
          "Invalid arguments input for kony.notificationsettings.setShowBadge()");
    }
    String notificationType = (String)CommonUtil.convertToType(args[0], 2);
   
    if (notificationType.equals("pushNotification"))
        StartupInitializer.utils.putBoolean("key_push_notification_show_badge", (Boolean)showBadge);

    else if (notificationType.equals("localNotification"))
      StartupInitializer.utils.putBoolean("key_local_notification_show_badge", (Boolean)showBadge);

    else
    {
      KonyApplication
          .getInstance()
          .logMessage(
              1,
              "KonyNotificationSettingsManager",
              " EXIT kony.notificationSettings.setShowBadge "
                  + " invalid ");
      throw new LuaError(103,
          "Error",
          "Invalid Notificationtype for kony.notificationsettings.setShowBadge()");
    }
  }
  
  /**
   * Updates respectDefaultPushTitle and its persisted key together. Only a null or empty argument
   * array raises an error; a first argument that CommonUtil.toBoolean cannot convert leaves both
   * unchanged without complaint.
   */
  public static void pickTitleAndDescriptionFromPushPayload(Object[] args) {
	  if(args == null ||  args.length <= 0) {
	      throw new LuaError(101,
	              "Error",
	              "Invalid number of arguments for kony.notificationsettings.pickTitleAndDescriptionFromPushPayload()");

	  }
	  Boolean pickDescription = (Boolean) CommonUtil.toBoolean(args[0]);
	  if (pickDescription != null) {
	      respectDefaultPushTitle = pickDescription;
	      StartupInitializer.utils.putBoolean("respect_default_push_title_and_description_keys", respectDefaultPushTitle);
	  }
  }

}
