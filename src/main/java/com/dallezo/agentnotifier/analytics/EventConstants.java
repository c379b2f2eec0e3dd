/*
 * Holds shared string keys and values for analytics events, grouped by prefix: s_ screen names,
 * sc_ section names, e_ element names, p_ property keys, E_ event names and page_ page names.
 * EventLogger implements this interface so it can use the constants unqualified.
 */
package com.dallezo.agentnotifier.analytics;

public interface EventConstants {
    String EMPTY = "";

    /**
     * 30 * 60 * 1000 = 1,800,000 milliseconds. The product is computed in int arithmetic and then
     * widened to long, which fits well within int range.
     */
    long THIRTY_MINS = 30 * 60 * 1000;

    /**
     * EventLogger's action-based send puts this value under p_user_role on every event.
     */
    String USER_ROLE = "USER_ROLE_AGENT";

    String ANDROID = "android";



    /// SCREENS

    String s_Login_Screen = "Login Screen";
    String s_Agent_Home_Screen = "Agent Home Screen";
    String s_Quote_Details_Screen = "Quote Details Screen";
    String s_Notes_Screen = "Notes Screen";


    /// SECTIONS

    String sc_top_panel = "Top Panel";
    String sc_bottom_panel = "Bottom Panel";
    String sc_left_drawer_menu = "Left Drawer Menu";
    String sc_login_section = "Login Section";

    String sc_notifications = "Notifications";


    /// ELEMENT

    String e_Mute_Bell = "Mute Bell";
    String e_Mute_Confirm = "Mute Confirm";
    String e_Unmute_Bell = "Unmute Bell";
    String e_Unmute_Confirm = "Unmute Confirm";

    String e_Sign_In = "Sign In";
    String e_Sign_Out = "Sign Out";


    String e_Quote_Dropdown = "Quote Dropdown";
    String e_Quote_Select = "Quote Select";
    String e_Search = "Search";

    String e_Drawer_Menu = "Drawer Menu";
    String e_Help = "Help";
    String e_Chat = "Chat";
    String e_Call = "Call";
    String e_Feedback = "Feedback";

    String e_Trip_Details = "Trip Details";
    String e_Notes = "Notes";
    String e_Notes_Done = "Notes Done";

    String e_Notification = "Notification";


    String sc_note_details = "Note Details";



    /// PROPERTIES

    String p_Action = "action";

    String p_Name = "name";

    String p_Error = "Error";

    /**
     * p_Status and p_status differ only in case, so they produce two distinct property keys,
     * "Status" and "status".
     */
    String p_Status = "Status";
    String p_Destination = "Destination";

    String p_Count = "Count";

    String p_TripId = "TripId";


    String p_user_role = "user_role";
    String p_user_id = "user_id";

    String p_page_fullname = "page_fullname";
    String p_session_uuid = "session_uuid";
    String p_phone_no = "phone_no";
    String p_email = "email";
    String p_no_of_quotes = "no_of_quotes";

    String p_screen = "screen";
    String p_section = "section";
    String p_index = "index";
    /**
     * The constant name and the key differ: the key written into events is "src".
     */
    String p_source = "src";

    String p_quote_id = "quote_id";
    String p_status = "status";
    String p_substatus = "sub_status";
    String p_trip_id = "trip_id";


    String p_search_text = "search_text";

    String p_notification_type = "notification_type";
    String p_notification_id = "notification_id";
    String p_date = "date";
    String p_time = "time";
    String p_note_id = "note_id";

    String p_additional_info = "additional_info";


    String p_platform = "platform";
    String p_event_origin_uri = "event_origin_uri";
    /**
     * The key is event_timestamp. Both map-based EventLogger send overloads fill it with
     * DateTimeUtils.getCurrentDateTime().
     */
    String p_timestamp = "event_timestamp";

    String E_PageView = "PageView";

    String page_InvoiceCreate = "InvoiceCreate";
    String page_InvoicePreview = "InvoicePreview";
    String page_InvoiceEdit = "InvoiceEdit";

    String E_Organism_Viewed = "organism_viewed";
    String E_Organism_Clicked = "organism_clicked";

    String E_QuoteDetail = "QuoteDetail";
    String E_Invoice = "Invoice";

    /**
     * Has the same value as e_Call, so the two cannot be told apart once sent.
     */
    String e_Seg_Call = "Call";

}
