/*
 * Connects the app to the shared statistics library. initStatsManager configures the trackers once
 * at start-up, sendView forwards screen views, and sendRefreshStat builds and sends one periodic
 * measurement through the Adobe ADMS shared instance. The six flags are packed into Configuration
 * in the order StatsManage.inicValues reads them.
 */
package com.lannebex.stopmotion.helper;

import android.app.Application;
import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.lannebex.stopmotion.R;
import com.lannebex.stopmotion.utils.DeviceUtils;
import com.sytenex.stats.GoogleAnalyticsSessionManager;
import com.sytenex.stats.StatsLib;
import com.sytenex.stats.StatsManage;
import com.sytenex.stats.doraemon.DoraemonStatsService;

public class StatsManagerHelper {

    //Estadisticas configuración
    private static boolean IsAdobeEnabled = true;
    private static boolean IsComScoreEnabled = true;
    private static boolean IsGoogleEnabled = true;
    private static boolean AreEventsEnabled = true;
    private static boolean AreViewsEnabled = true;
    private static boolean AreStreamTagsEnabled = true;

    /**
     * Filled with copies of the six flag values when the class loads, in the index order 0 to 5
     * that StatsManage.inicValues expects. Changing a flag field afterwards does not change this
     * array.
     */
    private static boolean[] Configuration = {IsAdobeEnabled, IsComScoreEnabled, IsGoogleEnabled, AreEventsEnabled,
            AreViewsEnabled, AreStreamTagsEnabled};

    /** **********
     *
     * Inicialización
     ************ */
    public static void initStatsManager(Application aplicacion, Context contexto){
        String nombreAplicacion = aplicacion.getResources().getString(R.string.app_name);
        String categorizacion = "CATEGORY";

        // The context must be a StatsLib instance or this cast throws. The tracker is set before
        // inicApplication, which uses the session manager when Google stats are enabled.
        GoogleAnalyticsSessionManager.setTracker(((StatsLib) contexto).getTracker(StatsLib.TrackerName.APP_TRACKER));
        // Inicializamos las estadisticas, con el nombre y la categorizacion
        StatsManage.inicApplication(aplicacion, nombreAplicacion, categorizacion, Configuration);
        DoraemonStatsService.newInstance(contexto);
    }

    /** **********
     *
     * GOOGLE ANALYTICS
     ************ */

    /**
     * Envía el evento que se le pasa como parametro.
     * @param screen, String, Evento o pantalla a enviar.
     */
    public static void sendView(String screen){
        StatsManage.sendView(screen);
    }

    /**
     * Envío de estadisticas
     */
    public static void sendRefreshStat(final Context context, final String categorizacion, final String screen){
        try{
            ADMS_Measurement measurement = ADMS_Measurement.sharedInstance(context);

            measurement.setProp(1, "RTVE");
            measurement.setEvar(1, "RTVE");

            measurement.setProp(2, "APP");
            measurement.setEvar(2, "APP");

            //CATEGORIZACION
            String channel;
            // Each slash-separated part goes to prop and eVar slot i + 3, and the first part
            // becomes the channel. For example, A/B/C fills slots 3, 4 and 5 with A, B and C and
            // uses A as the channel, while a value with no slash fills slot 3 only.
            if(categorizacion.contains("/")){
                String[] categorizaciones = categorizacion.split("/");
                channel = categorizaciones[0];
                for(int i =0; i< categorizaciones.length; i++){
                    measurement.setProp(i + 3, categorizaciones[i]);
                    measurement.setEvar(i + 3, categorizaciones[i]);
                }
            }else{
                channel = categorizacion;
                measurement.setProp(3, categorizacion);
                measurement.setEvar(3, categorizacion);
            }

            //PANTALLA
            String pantalla = String.format(context.getString(R.string.doraimon_pantalla), screen);
            measurement.setEvar(17, pantalla);

            //DISPOSITIVO
            if(! DeviceUtils.isTablet(context)){
                //Terminal Movil
                measurement.setProp(27, "Android Movil");
                measurement.setEvar(27, "Android Movil");
            }else{
                //Terminal Tablet
                measurement.setProp(27, "Android Tablet");
                measurement.setEvar(27, "Android Tablet");
            }

            measurement.setChannel(channel);
            measurement.setAppState(pantalla);
            // The measurement object is shared, so clearVars after track keeps this call's
            // variables out of the next send. A NullPointerException anywhere above, for example
            // from a null categorizacion, drops the stat without any log.
            measurement.track();
            measurement.clearVars();
        }catch(NullPointerException ex){
        }
    }
}
