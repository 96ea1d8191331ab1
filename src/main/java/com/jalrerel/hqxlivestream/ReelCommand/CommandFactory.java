/*
 * Maps command label strings to new command objects and to each command's numeric index.
 * createCommand builds a fresh instance on every call and passes the params Bundle only to
 * commands whose constructors take one. getCommandIndex is a separate table that also knows labels
 * createCommand does not build. Both lookups match the label exactly and are case-sensitive.
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.command.DeleteCommand;
import app.command.GetSsidCommand;

public abstract class CommandFactory {

    /**
     * Returns null for a null label or for any label without a case here, such as
     * "ConfigurationCommand", so callers must check the result before executing it.
     */
    static BaseCommand createCommand(final Context context, final String label, final Bundle params) {
        BaseCommand command = null;
        // This check has to come before the switch, because switching on a null String throws
        // NullPointerException.
        if (label == null) return null;

        switch (label) {
            case "TextCommand":
                command = new TextCommand(context, params);
                break;
            case "KeyCommand":
                command = new KeyCommand(context, params);
                break;
            // SondeCommand, DateTimeCommand and the other single-argument constructors take only
            // the Context, so params is ignored for them.
            case "SondeCommand":
                command = new SondeCommand(context);
                break;
            case "BrightnessCommand":
                command = new BrightnessCommand(context, params);
                break;
            case "ConnectToWifiCommand":
                command = new ConnectToWifiCommand(context, params);
                break;
            case "DateTimeCommand":
                command = new DateTimeCommand(context);
                break;
            case "CountModeCommand":
                command = new CountModeCommand(context);
                break;
            case "CameraStatusCommand":
                command = new CameraStatusCommand(context, params);
                break;
            case "JobCommand":
                command = new JobCommand(context);
                break;
            case "PowerCommand":
                command = new PowerCommand(context);
                break;
            case "CamerasCommand":
                command = new CamerasCommand(context, params);
                break;
            case "CaptureCommand":
                command = new CaptureCommand(context);
                break;
            case "RotateCommand":
                command = new RotateCommand(context, params);
                break;
            // DeleteCommand and GetSsidCommand come from app.command rather than this package, but
            // they are returned as BaseCommand like the rest.
            case "DeleteCommand":
                command = new DeleteCommand(context, params);
                break;
            case "UpdateCommand":
                command = new UpdateCommand(context, params);
                break;
            case "RebootCommand":
                command = new RebootCommand(context, params);
                break;
            case "InfoCommand":
                command = new InfoCommand(context);
                break;
            // The label spells SSID in capitals while the class is GetSsidCommand, and the string
            // must match exactly.
            case "GetSSIDCommand":
                command = new GetSsidCommand(context);
                break;
            case "CS65xInfoCommand":
                command = new CS65xInfoCommand(context);
                break;
            case "StreamCommand":
                command = new StreamCommand(context);
                break;
            case "CountCommand":
                command = new CountCommand(context);
                break;
            case "UpdateFileSizeCommand":
                command = new UpdateFileSizeCommand(context, params);
                break;
        }

        // Still null when no case matched.
        return command;
    }

    /**
     * Unlike createCommand, this method has no null guard, so a null label throws here.
     */
    public static int getCommandIndex(String label) {
        int commandIndex = 0;

        // Indices run from 0 to 25 but are neither contiguous nor unique: 11, 12 and 20 have no
        // label, and CountModeCommand and CountCommand both map to 1.
        switch (label) {
            case "TextCommand":
                commandIndex = 17;
                break;
            case "KeyCommand":
                commandIndex = 9;
                break;
            case "SondeCommand":
                commandIndex = 2;
                break;
            case "BrightnessCommand":
                commandIndex = 3;
                break;
            case "ConnectToWifiCommand":
                commandIndex = 7;
                break;
            // ConfigurationCommand, GetWifiHotspotsCommand and GetWifiStatusCommand have an index
            // here but no case in createCommand.
            case "ConfigurationCommand":
                commandIndex = 8;
                break;
            case "GetWifiHotspotsCommand":
                commandIndex = 6;
                break;
            case "GetWifiStatusCommand":
                commandIndex = 5;
                break;
            case "DateTimeCommand":
                commandIndex = 10;
                break;
            case "CountModeCommand":
                commandIndex = 1;
                break;
            case "JobCommand":
                commandIndex = 22;
                break;
            case "PowerCommand":
                commandIndex = 23;
                break;
            case "CamerasCommand":
                commandIndex = 24;
                break;
            case "CaptureCommand":
                commandIndex = 25;
                break;
            case "RotateCommand":
                commandIndex = 13;
                break;
            case "DeleteCommand":
                commandIndex = 16;
                break;
            case "UpdateCommand":
                commandIndex = 14;
                break;
            case "RebootCommand":
                commandIndex = 19;
                break;
            case "InfoCommand":
                commandIndex = 18;
                break;
            case "GetSSIDCommand":
                commandIndex = 21;
                break;
            case "CS65xInfoCommand":
                commandIndex = 4;
                break;
            case "StreamCommand":
                commandIndex = 0;
                break;
            case "CountCommand":
                commandIndex = 1;
                break;
            case "UpdateFileSizeCommand":
                commandIndex = 15;
                break;
            // Any other label is logged and gets -1, which lies below every real index.
            default:
                Log.d("CommandFactory", "command has no mapped index");
                commandIndex = -1;
        }

        return commandIndex;
    }
}
