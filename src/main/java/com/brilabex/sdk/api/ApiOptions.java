package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;
import com.brilabex.sdk.api.model.Options;

/**
 * Class for accessing Application settings API.
 */
public class ApiOptions {

    /**
     * Private so the class is used only through its static methods.
     */
    private ApiOptions() {
    }

    /**
     * Retrieves application options.
     *
     * @param option Option flag, see {@link Options.Flag}
     *
     * @return Application options in JSON string format
     *
     * @throws GeneralException common SDK exception
     */
    public static String getApplicationOptions(int option) throws GeneralException {
        return Api.nGetApplicationOptions(option);
    }

    /**
     * Sets application options.
     *
     * @param json JSON string with options to set
     * @param option Option flag, see {@link Options.Flag}
     *
     * @throws GeneralException common SDK exception
     */
    public static void setApplicationOptions(String json, int option) throws GeneralException {
        Api.nSetApplicationOptions(json, option);
    }

    /**
     * Sets application options.
     *
     * @param options {@link Options} object with options to set
     * @param option Option flag, see {@link Options.Flag}
     *
     * @return {@link Options} with actual application option values
     *
     * @throws GeneralException common SDK exception
     */
    public static Options changeApplicationOptions(Options options, int option) throws GeneralException {
        // A null argument is replaced with a fresh Options so the native call always receives an
        // object. The returned Options holds the values actually in effect, which can differ from
        // what was passed.
        if (options == null) {
            options = new Options();
        }
        return Api.nChangeApplicationOptions(options, option);
    }

    /**
     * Sets default values for selected options.
     *
     * @param option Option flag, see {@link Options.Flag}
     *
     * @throws GeneralException common SDK exception
     */
    public static void setDefaultValues(int option) throws GeneralException {
        Api.nSetDefaultValues(option);
    }

}
