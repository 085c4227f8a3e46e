package com.ixdemex.mobiscore.data.models.FCM;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

@Metadata(d1 = {"\0\u0010\n\0\n\u0002\u0018\u0002\n\u0002\u0010$\n\u0002\u0010\u000e\n\0\u001a\u0016\u0010\0\u001a\u00020\u0001*\u000e\u0012\u0004\u0012\u00020\u0003\u0012\u0004\u0012\u00020\u00030\u0002\u00a8\u0006\u0004"}, d2 = {"toGeneralNotification", "Lcom/ixdemex/mobiscore/data/models/FCM/NotificationData;", "", "", "app_release"}, mv = {1, 1, 15})
public final class NotificationDataKt {
   public static final NotificationData toGeneralNotification(Map<String, String> payload) {
      Intrinsics.checkParameterIsNotNull(payload, "$this$toGeneralNotification");
      NotificationData notification = new NotificationData();
      if (payload.containsKey("action_description")) {
         String rawActionDescription = payload.get("action_description");
         String actionDescription;
         if (rawActionDescription != null) {
            actionDescription = rawActionDescription;
         } else {
            actionDescription = "";
         }

         notification.setActionDescription(actionDescription);
      }

      if (payload.containsKey("action")) {
         String rawAction = payload.get("action");
         String action;
         if (rawAction != null) {
            action = rawAction;
         } else {
            action = "";
         }

         notification.setAction(action);
      }

      if (payload.containsKey("id")) {
         String rawId = payload.get("id");
         long id;
         if (rawId != null) {
            id = Long.parseLong(rawId);
         } else {
            id = 0L;
         }

         notification.setId(id);
      }

      if (payload.containsKey("body")) {
         String rawBody = payload.get("body");
         String body;
         if (rawBody != null) {
            body = rawBody;
         } else {
            body = "";
         }

         notification.setBody(body);
      }

      if (payload.containsKey("title")) {
         String rawTitle = payload.get("title");
         String title;
         if (rawTitle != null) {
            title = rawTitle;
         } else {
            title = "";
         }

         notification.setTitle(title);
      }

      if (payload.containsKey("type")) {
         String rawType = payload.get("type");
         int type;
         if (rawType != null) {
            type = Integer.parseInt(rawType);
         } else {
            type = 1;
         }

         notification.setType(type);
      }

      if (payload.containsKey("media")) {
         String rawMedia = payload.get("media");
         String media;
         if (rawMedia != null) {
            media = rawMedia;
         } else {
            media = "";
         }

         notification.setMedia(media);
      }

      return notification;
   }
}
