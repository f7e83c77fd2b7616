/*
 * Maps a device model name to a numeric model id and to a ModelInterface implementation, then
 * answers capability queries by forwarding them to that implementation. parseModel stores the raw
 * name in modeName and runs it through an ordered chain of prefix and exact-name tests to set
 * modelId. It then calls selectModel, which swaps the delegate field for the class tied to that
 * id. Most interface methods return the delegate's answer unchanged. A few helpers combine
 * delegate results, either by searching the detect-mode list for a key to find a sensor's position
 * or by OR-ing two capabilities, so every answer depends on which delegate the last parseModel
 * call left in place.
 */
package com.velvalia.model;

import android.content.Context;
import android.util.Log;

/**
 * Is itself a ModelInterface while holding another one, so callers can pass it anywhere a model is
 * expected and the concrete class behind it can still be swapped.
 */
public class ModelHelper  implements ModelInterface{
	
	/**
	 * constant
	 */
	public static final int NOT_SUPPORTED = -1;
	

	/**
	 * Each id is what parseModel stores for a name and what selectModel switches on. Several ids
	 * share one implementation class there, so compare against these constants, not against the
	 * class of the delegate.
	 */
	public static final int DEV_MODE_UNKW	    =   0;
	public static final int DEV_MODE_DWS  		=	1;
	public static final int DEV_MODE_DWH		=	2;
	public static final int DEV_MODE_WAPP		=	3;
	public static final int DEV_MODE_GMAPP		=	11;
	public static final int DEV_MODE_GMAPP2		=	21;
	public static final int DEV_MODE_GMAPP3		=	31;
	public static final int DEV_MODE_GMAPP3B	=	32;
	public static final int DEV_MODE_GMAPP3D	=	33;
	public static final int DEV_MODE_GMAPP3E	=	34;
	public static final int DEV_MODE_GMAPP3F	=	35;
	public static final int DEV_MODE_GMAPP4		=	41;
	public static final int DEV_MODE_GMAPP5		=	51;
	public static final int DEV_MODE_GMPT		=	101;
	public static final int DEV_MODE_GMPT2		=	111;
	public static final int DEV_MODE_GMPT3		=	121;
	public static final int DEV_MODE_OV788		=	201;
	public static final int DEV_MODE_HDNVR4		=	301;
	public static final int DEV_MODE_HDNVR9		=	311;
	public static final int DEV_MODE_WAPPCS		=	401;
	public static final int DEV_MODE_WAPPLS		=	410;
	public static final int DEV_MODE_WAPPLSC    =	411;
    public static final int DEV_MODE_WAPPLSE    =	412;
	public static final int DEV_MODE_WAPPLSEA   =	413;
	public static final int DEV_MODE_WAPPLSEP   =   414;
    public static final int DEV_MODE_WAPPPS     =   440;
    public static final int DEV_MODE_WAPPPSB    =   441;
	public static final int DEV_MODE_WAPPEHS    =	420;
	public static final int DEV_MODE_WAPPNS		=	430;
	public static final int DEV_MODE_WAPPQS		=	471; 
	public static final int DEV_MODE_WAPPQSR	=	470;
	public static final int DEV_MODE_WAPPJS     =	472;
	public static final int DEV_MODE_WAPPJSP    =   473;
	public static final int DEV_MODE_WAPPJSR    =   474;
	public static final int DEV_MODE_WAPPRS		=	450; 	
	public static final int DEV_MODE_WAPPRCS	=	451; 	
	public static final int DEV_MODE_WAPPRJS	=	452; 	
	public static final int DEV_MODE_WAPPRAS	=	453; 	
	public static final int DEV_MODE_WAPPRASL	=	454;
	public static final int DEV_MODE_WAPPEI2R   =   475;
	public static final int DEV_MODE_LCRAS	=	560; 
	public static final int DEV_MODE_LCRCS	=	561; 
	public static final int DEV_MODE_LCRDS	=	562; 
	public static final int DEV_MODE_LCRES	=	563; 
	public static final int DEV_MODE_LC_W1      = 	575; 
    public static final int DEV_MODE_LC_W2      = 	576; 
	public static final int DEV_MODE_LC_RCM = 	571; 
	public static final int DEV_MODE_LC_RDM = 	572; 
	public static final int DEV_MODE_LC_REM = 	573; 
	public static final int DEV_MODE_LC_RFM = 	574;
	public static final int DEV_MODE_WAPPMS     =   551;
    public static final int DEV_MODE_WAPPEMS    =   552;
	public static final int DEV_MODE_WAPPESR	=	461; 
	public static final int DEV_MODE_WAPPES		=	460; 
	public static final int DEV_MODE_DC_X1	    =   501;
	public static final int DEV_MODE_DC_X1X     =   502;
	public static final int DEV_MODE_DC_X1R	    =   503;
	public static final int DEV_MODE_DC_X2	    =   504;
	public static final int DEV_MODE_DC_X2R	    =   505;
	public static final int DEV_MODE_DC_X4	    =   511;
	public static final int DEV_MODE_DC_X5	    =   512;
	public static final int DEV_MODE_DC_X8	    =   513;
	public static final int DEV_MODE_DC_X9	    =   514;
	public static final int DEV_MODE_DC_X10		=   515;
	/**
	 * These ids sit 1000 above a related id, for example DC-X1 is 501 and DC-X1L is 1501.
	 * selectModel still decides the class for each one separately, and DC-X8X shares ModelDC_X8
	 * with DC-X8.
	 */
	public static final int DEV_MODE_DC_X1L	    =   1501;
	public static final int DEV_MODE_DC_X1LR    =   1503;
	public static final int DEV_MODE_DC_X2L     =   1504;
	public static final int DEV_MODE_DC_X2LR	=   1505;
	public static final int DEV_MODE_DC_X8X     =   1513;
	public static final int DEV_MODE_DC_X10L	=   1515;
	public static final int DEV_MODE_DP_D2 		=   581;
	public static final int DEV_MODE_DP_D2R 	=   582;
	public static final int DEV_MODE_DP_D2A 	=   583;
	public static final int DEV_MODE_DP_D3R		=   584;
	public static final int DEV_MODE_DP_D2L 	=   1581;
	public static final int DEV_MODE_DP_D2LR	=   1582;
	public static final int DEV_MODE_RVDP_JS    =	601;
	public static final int DEV_MODE_RVDP_ES    =	602;
	public static final int DEV_MODE_RVDP_DSI   =	603;
	public static final int DEV_MODE_RVDP_EGS   =   604;
	public static final int DEV_MODE_RVDP_RAS   =	610;
	public static final int DEV_MODE_RVDP_RASR  =	612;
	public static final int DEV_MODE_RVDP_RCS   =	620;
	public static final int DEV_MODE_RVDP_RCSR  =    623;
	public static final int DEV_MODE_RVDP_RCSC  =    624;
	public static final int DEV_MODE_RVDP_RASU  =	613;
	public static final int DEV_MODE_RVDP_RASRA =	611;
	public static final int DEV_MODE_RVDP_RCSU  =	621;
	public static final int DEV_MODE_RVDP_RCSRA =	622;
	public static final int DEV_MODE_RVDP_HSR   =	630;
	public static final int DEV_MODE_RVDP_OCSRO =   650;
	public static final int DEV_MODE_SAPP_ES    =   701;
	public static final int DEV_MODE_SAPP_AAS   =   702;
	public static final int DEV_MODE_SAPP_IS   	=   703;
	
	// video file extension mp4
	public final static String SUB_NAME_MP4 = ".mp4";
    // video file extension avi
    public final static String SUB_NAME_AVI = ".avi";
	public final static String SUB_NAME_JPG = ".jpg";

	public static final int DEV_MODE_SMH_T1R    = 801;	

	private static final String 	TAG 	= "ModelHelper";
	/**
	 * Static, so setting it affects the parseModel trace of every instance. It is false and is not
	 * assigned anywhere in this class.
	 */
	private static boolean debugEnabled = false;

	/**
	 * Starts as ModelTypeBase so forwarded queries have an answer before any name is parsed.
	 * selectModel replaces it only for ids that have a case there.
	 */
	private ModelInterface delegate = new ModelTypeBase();
	
	/**
	 * Set only by parseModel. It stays DEV_MODE_UNKW until a name matches.
	 */
	private int modelId = DEV_MODE_UNKW;
	
	/**
	 * Holds the raw name exactly as passed to parseModel, with no trimming or case change.
	 * isSmartPir tests it with startsWith.
	 */
	private String modeName = "";

	/////////////////////////////////////////////////////////////
	//  Constructor 
	/////////////////////////////////////////////////////////////

	public ModelHelper (Context context){
		super();
	    // The instance starts with the unknown id and the ModelTypeBase delegate until parseModel
	    // is called.
	    this.modelId = DEV_MODE_UNKW;
	}

	public ModelHelper (Context context, String modelName){
		// Parses at once, so getModel, getModeName and every forwarded query already reflect
		// modelName when construction returns. The returned id is dropped here but stays available
		// through getModel.
		parseModel(modelName);
	}
	
	/////////////////////////////////////////////////////////////
	// public method
	/////////////////////////////////////////////////////////////
	
	public static boolean checkDdv(final String sn) {
        // A null serial yields false instead of throwing. The match is case-sensitive, so "do123"
        // is false.
        return ((sn != null) && sn.startsWith("DO"));
    }

    public static boolean checkOvSerial(final String sn) {
        // True when the serial starts with CO or with DO. Both checks return false for null.
        return (checkZenreLin(sn) || checkDdv(sn));
    }

    public static boolean checkZenreLin(final String sn) {
        return ((sn != null) && sn.startsWith("CO"));
    }

	/**
	 * @return the model name passed to parseModel
	 */
	public String getModeName() {
		return modeName;
	}

	/**
	 * @return the model id
	 */
	public int getModel() {
		return modelId;
	}

	/**
	 * Find the given video quality setting in the model's list.
	 * @param 	quality video quality setting.
	 * @return 	index in the list.
	 *         	-1 : not found.
	 */
	public int getVideoQualitySelection(byte quality){
		// Linear scan that returns the first matching position. For a list {2, 4, 6} and quality 4
		// the result is 1. The list is fetched from the current delegate on each pass and each
		// comparison.
		for (int i = 0; i < getVideoQualityList().length; i++) {
			if (quality == getVideoQualityList()[i]){
				return i;
			}
		}
		// -1 covers both a quality that is not in the list and an empty list.
		return -1;
	}
	
	/**
	 * 
	 * @param index	index in the list
	 * @return	video quality key, -1 if the index is out of range
	 */
	public int getVideoQualityIndex(int index){
		// Any index outside the list, negative ones included, becomes -1 instead of an
		// ArrayIndexOutOfBoundsException. With a 3-entry list, index 3 gives -1 and index 2 gives
		// the last entry.
		if(index >= 0 && index < getVideoQualityList().length){
			return getVideoQualityList()[index];
		}
		return -1;
	}
	
	
	/**
	 * @param index detect mode index
	 * @return true if the PIR module is at the given index
	 */
	public boolean isPIRSelected(int index){
		// When the model has no PIR entry, off is -1, so only an index of -1 compares equal.
		int off = getPIRIndex();
		return off == index;
	}
	
	/**
	 * get PIR offset
	 * @return
	 */
	public int getPIRIndex(){
		// Searches the detect-mode list for the value 1. -1 means the list is null or does not
		// contain it.
		final int modules = findDetectModeIndex(1);
		return modules;
	}
	
	
	/**
	 * search in list
	 * @param key
	 * @return index
	 */
	private int findDetectModeIndex(int key){
		
		// Read from the current delegate, so the same key can give a different position after
		// parseModel selects another model.
		byte[] list = getDetectModesList();
		//not support
		if(list == null){
			// A null list means the model reports no detect modes. It is answered the same way as
			// a missing key.
			return -1;
		}
		
		for (int i = 0; i < list.length; i++){
			// The byte entry is widened to int before comparing, so only keys that fit in a signed
			// byte can match. The keys 1, 3, 11 and 48 used by the getters all fit.
			if(list[i] == key){
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * @param index detect mode index
	 * @return true if the IPD module is at the given index
	 */
	public boolean isIPDSelected(int index){
		// Same pattern as isPIRSelected: a model without the IPD entry matches only an index of
		// -1.
		int off = getIPDIndex();
		return off == index;
	}
	
	/**
	 * get IPD offset
	 * @return
	 */
	public int getIPDIndex(){
		// Same search as getPIRIndex, using the value 11.
		final int modules = findDetectModeIndex(11);
		return modules;
	}
	
	/**
	 * get ROI offset
	 * @return
	 */
	public int getROIIndex(){
		// Same search, using the value 48. isSupportROI and isROISelected both build on this
		// result.
		final int modules = findDetectModeIndex(48);
		return modules;
	}

	/**
	 * get Software motion offset
	 * @return
	 */
	public int getSoftwareMotionIndex(){
		// Same search, using the value 3. isSupportSoftwareEnhancement treats any result of 0 or
		// more as support.
		final int modules = findDetectModeIndex(3);
		return modules;
	}
	
	/**
	 * is smart pir
	 * @return
	 */
	public boolean isSmartPir(){
		/* smart pir check */
		return (getPIRIndex() >= 0 && (getModel() == DEV_MODE_WAPPRAS || getModel() == DEV_MODE_LC_W2 || getModeName().startsWith("WAPP-LSEA")));
	}
	/**
	 * @param index detect mode index
	 * @return true if the software motion module is at the given index
	 */
	public boolean isSoftwareMotionSelected(int index){
		// Compares the software-motion position with the given index. Both sides are -1 when the
		// model lacks the entry.
		int off = getSoftwareMotionIndex();
		return off == index;
	}
	
	/**
	 * is ROI selected
	 * @param index
	 * @return
	 */
	public boolean isROISelected(int index){
		return getROIIndex() == index;
	}

	public boolean isSupportROI(){
		// Any position from 0 upward counts, so a ROI entry at position 0 still reports support.
		return getROIIndex() > -1;
	}
	
	/**
	 * security can be disabled unless the device is an RVDP
	 * 
	 * @return
	 */
	@Override
	public boolean isSupportSecurityDisable(){
		// Inverts the delegate's RVDP flag: models whose delegate reports RVDP answer false, and
		// all other models answer true.
		return (!delegate.isRVDP());
	}
	
	
	/**
	 * @param id model id
	 */
	private void selectModel(int id){    
	    
	    // There is no default branch. An id without a case, DEV_MODE_UNKW among them, leaves
	    // delegate as it was. On a fresh instance that is ModelTypeBase; otherwise it is the class
	    // chosen by the previous parseModel call.
	    switch(id){

            case DEV_MODE_DWS:
                delegate = new ModelDWS();
                break;

            case DEV_MODE_DWH:
                delegate = new ModelDWH();
                break;

            case DEV_MODE_WAPP:
                delegate = new ModelWAPP();
                break;             
                    
            // Two ids share one class here. getModel still tells them apart.
            case DEV_MODE_WAPPCS:
            case DEV_MODE_WAPPEHS:
                delegate = new ModelWAPP_CS();
                break;      

            case DEV_MODE_WAPPQSR:
                delegate = new ModelWAPP_QSR();
                break;            

            case DEV_MODE_WAPPQS:
                delegate = new ModelWAPP_QS();
                break;

            case DEV_MODE_WAPPJS:
                delegate = new ModelWAPP_JS();
                break;

            case DEV_MODE_WAPPJSP:
	            delegate = new ModelWAPP_JSP();
	            break;

            case DEV_MODE_WAPPJSR:
                delegate = new ModelWAPP_JSR();
                break;

            case DEV_MODE_WAPPEI2R:
                delegate = new ModelWAPP_EI2R();
                break;
                
            case DEV_MODE_WAPPRS:
                delegate = new ModelWAPP_RS();
                break;            
                
	        case DEV_MODE_WAPPRCS:
	            delegate = new ModelWAPP_RCS();
	            break;
            
            case DEV_MODE_WAPPRJS:
                delegate = new ModelWAPP_RJS();
                break;
                
            case DEV_MODE_WAPPEMS:
            case DEV_MODE_WAPPMS:
                delegate = new ModelWAPP_MS();
                break;

            case DEV_MODE_WAPPESR:
                delegate = new ModelWAPP_ESR();
                break;

            case DEV_MODE_WAPPES:
                delegate = new ModelWAPP_ES();
                break;

            // Five LC ids share ModelLC_RAS, while LC-W2 and the four LC-R?M ids get their own
            // classes further down.
            case DEV_MODE_LCRDS:
            case DEV_MODE_LCRES:
            case DEV_MODE_LCRCS:
            case DEV_MODE_LCRAS:
            case DEV_MODE_LC_W1:
                delegate = new ModelLC_RAS();
                break;    
                  
                    
            case DEV_MODE_WAPPRASL:
                delegate = new ModelWAPP_RASL();
                break;

            case DEV_MODE_WAPPRAS:
                delegate = new ModelWAPP_RAS();
                break;        
            
            
            case DEV_MODE_WAPPNS:
                delegate = new ModelWAPP_NS();
                break;
                        
            case DEV_MODE_WAPPLS:
                delegate = new ModelWAPP_LS();
                break;

            case DEV_MODE_WAPPLSC:
                delegate = new ModelWAPP_LSC();
                break;

            case DEV_MODE_WAPPLSE:
                delegate = new ModelWAPP_LSE();
                break;

            case DEV_MODE_WAPPLSEA:
                delegate = new ModelWAPP_LSEA();
                break;
            case DEV_MODE_WAPPPS:
                delegate = new ModelWAPP_PS();
                break;

            case DEV_MODE_WAPPLSEP:
                delegate = new ModelWAPP_LSEP();
                break;
            case DEV_MODE_WAPPPSB:
                delegate = new ModelWAPP_PSB();
                break;

            case DEV_MODE_LC_RCM:
                delegate = new ModelLC_RCM();
                break;
            case DEV_MODE_LC_RDM:
                delegate = new ModelLC_RDM();
                break;
            case DEV_MODE_LC_REM:
                delegate = new ModelLC_REM();
                break;
            case DEV_MODE_LC_RFM:
                delegate = new ModelLC_RFM();
                break;
            case DEV_MODE_LC_W2:
                delegate = new ModelLC_W2();
                break;

            // GMAPP and GMAPP4 share ModelGMAPP. Below, GMAPP2 and GMAPP5 share ModelGMAPP2,
            // GMAPP3 and GMAPP3B share ModelGMAPP3, and GMAPP3D and GMAPP3E share ModelGMAPP3D.
            case DEV_MODE_GMAPP:
            case DEV_MODE_GMAPP4:
                delegate = new ModelGMAPP();
                break;

            case DEV_MODE_GMAPP2:
            case DEV_MODE_GMAPP5:
                delegate = new ModelGMAPP2();
                break;
                
            case DEV_MODE_GMAPP3:
            case DEV_MODE_GMAPP3B:
                delegate = new ModelGMAPP3();
                break;
            
            case DEV_MODE_GMAPP3D:
            case DEV_MODE_GMAPP3E:
                delegate = new ModelGMAPP3D();
                break;

            case DEV_MODE_GMAPP3F:
                delegate = new ModelGMAPP3F();
                break;

            // All three GMPT ids use one class.
            case DEV_MODE_GMPT:
            case DEV_MODE_GMPT2:
            case DEV_MODE_GMPT3:
                delegate = new ModelGMPT();
                break;
                
            // parseModel also assigns this id to the exact name RVDP-OAS, so that name gets
            // ModelTypeOV788 too.
            case DEV_MODE_OV788:
                delegate = new ModelTypeOV788();
                break;

            case DEV_MODE_HDNVR4:
                delegate = new ModelHdNvr4();
                break;

            case DEV_MODE_HDNVR9:
                delegate = new ModelHdNvr9();
                break;

            // The X1 and X2 ids share one class here, and the same pairing holds for the R, L and
            // LR variants below.
            case DEV_MODE_DC_X1:
            case DEV_MODE_DC_X2:
                delegate = new ModelDC_X2();
                break;

            case DEV_MODE_DC_X1X:
                delegate = new ModelDC_X1X();
                break;

            case DEV_MODE_DC_X1R:
            case DEV_MODE_DC_X2R:
                delegate = new ModelDC_X2R();
                break;

            case DEV_MODE_DC_X1L:
            case DEV_MODE_DC_X2L:
                delegate = new ModelDC_X2L();
                break;

            case DEV_MODE_DC_X1LR:
            case DEV_MODE_DC_X2LR:
                delegate = new ModelDC_X2LR();
                break;

            case DEV_MODE_DC_X4:
                delegate = new ModelDC_X4();
                break;

            case DEV_MODE_DC_X5:
                delegate = new ModelDC_X5();
                break;

            case DEV_MODE_DC_X8:
            case DEV_MODE_DC_X8X:
                delegate = new ModelDC_X8();
                break;

            case DEV_MODE_DC_X9:
                delegate = new ModelDC_X9();
                break;

            case DEV_MODE_DC_X10:
                delegate = new ModelDC_X10();
                break;

            case DEV_MODE_DC_X10L:
                delegate = new ModelDC_X10L();
                break;

            case DEV_MODE_DP_D2:
                delegate = new ModelDP_D2();
                break;

            case DEV_MODE_DP_D2A:
                delegate = new ModelDP_D2A();
                break;

            case DEV_MODE_DP_D2R:
            // DP-D3R shares the D2R class.
            case DEV_MODE_DP_D3R:
                delegate = new ModelDP_D2R();
                break;

            case DEV_MODE_DP_D2L:
                delegate = new ModelDP_D2L();
                break;

            case DEV_MODE_DP_D2LR:
                delegate = new ModelDP_D2LR();
                break;

            case DEV_MODE_RVDP_JS:
                delegate = new ModelRVDP_JS();
                break;
                
            case DEV_MODE_RVDP_EGS:
                delegate = new ModelRVDP_EGS();
                break;
                
            case DEV_MODE_RVDP_RAS:
                delegate = new ModelRVDP_RAS();
                break;
                
            case DEV_MODE_RVDP_RASR:
                delegate = new ModelRVDP_RASR();
                break;

            case DEV_MODE_RVDP_RASU:
                delegate = new ModelRVDP_RASU();
                break;
                
            case DEV_MODE_RVDP_RASRA:
                delegate = new ModelRVDP_RASRA();
                break;
                
            case DEV_MODE_RVDP_RCS:
                delegate = new ModelRVDP_RCS();
                break;

            case DEV_MODE_RVDP_RCSR:
                delegate = new ModelRVDP_RCSR();
                break;

            case DEV_MODE_RVDP_RCSC:
                delegate = new ModelRVDP_RCSC();
                break;

            case DEV_MODE_RVDP_RCSU:
                delegate = new ModelRVDP_RCSU();
                break;

            case DEV_MODE_RVDP_RCSRA:
                delegate = new ModelRVDP_RASRA();
                break;
                
            case DEV_MODE_RVDP_DSI:
                delegate = new ModelRVDP_DSI();
                break;
                
            case DEV_MODE_RVDP_HSR:
                delegate = new ModelRVDP_HSR();
                break;

            case DEV_MODE_RVDP_OCSRO:
                delegate = new ModelRVDP_OCSRO();
                break;

            case DEV_MODE_RVDP_ES:
                delegate = new ModelRVDP_ES();
                break;

            case DEV_MODE_SAPP_IS:
				delegate = new ModelSAPP_IS();
				break;

            case DEV_MODE_SMH_T1R:
                delegate = new ModelSMH_T1R();
                break;

        }
    }

	/////////////////////////////////////////////////////////////
	// private method 
	/////////////////////////////////////////////////////////////
	
	/**
	 * @param delegate model implementation to use
	 */	
	private void setDelegate(ModelInterface delegate) {
        // Replaces only the delegate. modelId and modeName keep their values, so getModel and
        // getModeName are not updated by this call.
        this.delegate = delegate;
    }

	/**
	 * parse the model name into a model id and select its implementation
	 * @param sw model name
	 */	
	public int parseModel(String sw) {
		// Guarded by the static flag so the log string is not built when logging is off.
		if(debugEnabled) Log.d(TAG, "parseModel(" + sw + ")");
		// Stored before any test, so getModeName returns the raw input even when it ends up as
		// DEV_MODE_UNKW.
		this.modeName = sw;
		// For a null name, sw.length() throws. The catch below turns that into DEV_MODE_UNKW, and
		// modeName keeps the null.
		try {
		    
		    // The empty name is handled first and gives DEV_MODE_UNKW, so none of the later tests
		    // runs on it.
		    if(sw.length() == 0){
		    	this.modelId = DEV_MODE_UNKW;
		    }
			else if(this.modeName.startsWith("DWS") || this.modeName.startsWith("DWH3")) {
				this.modelId = DEV_MODE_DWS;
			}
			else if(this.modeName.startsWith("DWH5")) {
				this.modelId = DEV_MODE_DWH;
			}
            else if(this.modeName.startsWith("LC-W2")) {
                this.modelId = DEV_MODE_LC_W2;
            }
            else if(this.modeName.startsWith("LC-W1")) {
                this.modelId = DEV_MODE_LC_W1;
            }
            else if(this.modeName.startsWith("LC-RCM")) {
                this.modelId = DEV_MODE_LC_RCM;
            }
            else if(this.modeName.startsWith("LC-RDM")) {
                this.modelId = DEV_MODE_LC_RDM;
            }
            else if(this.modeName.startsWith("LC-REM")) {
                this.modelId = DEV_MODE_LC_REM;
            }
            else if(this.modeName.startsWith("LC-RFM")) {
                this.modelId = DEV_MODE_LC_RFM;
            }
            else if(this.modeName.startsWith("LC-RES")) {
                this.modelId = DEV_MODE_LCRES;
            } 
            else if(this.modeName.startsWith("LC-RDS")) {
                this.modelId = DEV_MODE_LCRDS;
            }
			else if(this.modeName.startsWith("LC-RCS")) {
				this.modelId = DEV_MODE_LCRCS;
			}
			else if(this.modeName.startsWith("LC-RAS")) {
				this.modelId = DEV_MODE_LCRAS;
			}
            else if(this.modeName.startsWith("WAPP-RJS")) {
                this.modelId = DEV_MODE_WAPPRJS;
            }
			else if(this.modeName.startsWith("WAPP-RASL")) {
				this.modelId = DEV_MODE_WAPPRASL;
			}
			else if(this.modeName.startsWith("WAPP-RAS")) {
				this.modelId = DEV_MODE_WAPPRAS;
			}
			else if(this.modeName.startsWith("WAPP-RCS")) {
				this.modelId = DEV_MODE_WAPPRCS;
			}
			else if(this.modeName.startsWith("WAPP-RS")) {
				this.modelId = DEV_MODE_WAPPRS;
			}
			else if(this.modeName.startsWith("WAPP-PSB")) {
				this.modelId = DEV_MODE_WAPPPSB;
			}
            else if(this.modeName.startsWith("WAPP-PS")) {
                this.modelId = DEV_MODE_WAPPPS;
            }
			else if(this.modeName.startsWith("WAPP-NS")) {
                this.modelId = DEV_MODE_WAPPNS;
            }
            else if(this.modeName.startsWith("WAPP-MS")) {
            	this.modelId = DEV_MODE_WAPPMS;
            }
            else if(this.modeName.startsWith("WAPP-EMS")) {
            	this.modelId = DEV_MODE_WAPPEMS;
            }
			else if(this.modeName.startsWith("WAPP-LSEP")) {
				this.modelId = DEV_MODE_WAPPLSEP;
			}
			else if(this.modeName.startsWith("WAPP-LSEA")) {
				this.modelId = DEV_MODE_WAPPLSEA;
			}
			else if(this.modeName.startsWith("WAPP-LSE")) {
				this.modelId = DEV_MODE_WAPPLSE;
			}
			else if(this.modeName.startsWith("WAPP-LSC")) {
				this.modelId = DEV_MODE_WAPPLSC;
			}
			else if(this.modeName.startsWith("WAPP-LS")) {
				this.modelId = DEV_MODE_WAPPLS;
			}
			else if(this.modeName.startsWith("WAPP-EHS")) {
				this.modelId = DEV_MODE_WAPPEHS;
			}
			else if(this.modeName.startsWith("WAPP-EI2R")) {
                this.modelId = DEV_MODE_WAPPEI2R;
            }

			else if(this.modeName.startsWith("WAPP-JSP")) {
                this.modelId = DEV_MODE_WAPPJSP;
            }
			else if(this.modeName.startsWith("WAPP-JSR")) {
                this.modelId = DEV_MODE_WAPPJSR;
            }

			else if(this.modeName.startsWith("WAPP-JS")) {
                this.modelId = DEV_MODE_WAPPJS;
            }
            else if(this.modeName.startsWith("WAPP-QSR")) {
                this.modelId = DEV_MODE_WAPPQSR;
            }
            else if(this.modeName.startsWith("WAPP-QS")) {
				this.modelId = DEV_MODE_WAPPQS;
			}
		    else if(this.modeName.startsWith("WAPP-ESR")) {
				this.modelId = DEV_MODE_WAPPESR;
			}
		    else if(this.modeName.startsWith("WAPP-ES")) {
				this.modelId = DEV_MODE_WAPPES;
			}
			else if(this.modeName.startsWith("WAPP-CS")) {
				this.modelId = DEV_MODE_WAPPCS;
			}
			else if(this.modeName.equals("WAPP")) {
				this.modelId = DEV_MODE_WAPP;
			}

			else if(this.modeName.startsWith("DC-X10L")) {
				this.modelId = DEV_MODE_DC_X10L;
			}

			else if(this.modeName.startsWith("DC-X10")) {
				this.modelId = DEV_MODE_DC_X10;
			}
			else if(this.modeName.startsWith("DC-X1LR")) {
				this.modelId = DEV_MODE_DC_X1LR;
			}
			else if(this.modeName.startsWith("DC-X1R")) {
				this.modelId = DEV_MODE_DC_X1R;
			}
			else if(this.modeName.startsWith("DC-X1X")) {
				this.modelId = DEV_MODE_DC_X1X;
			}
			else if(this.modeName.startsWith("DC-X1L")) {
				this.modelId = DEV_MODE_DC_X1L;
			}
			else if(this.modeName.startsWith("DC-X1")) {
				this.modelId = DEV_MODE_DC_X1;
			}

			else if(this.modeName.startsWith("DC-X2LR")) {
				this.modelId = DEV_MODE_DC_X2LR;
			}
			else if(this.modeName.startsWith("DC-X2R")) {
				this.modelId = DEV_MODE_DC_X2R;
			}
			else if(this.modeName.startsWith("DC-X2L")) {
				this.modelId = DEV_MODE_DC_X2L;
			}
			else if(this.modeName.startsWith("DC-X2")) {
				this.modelId = DEV_MODE_DC_X2;
			}

			else if(this.modeName.startsWith("DC-X4")) {
				this.modelId = DEV_MODE_DC_X4;
			}
            else if(this.modeName.startsWith("DC-X5")) {
                this.modelId = DEV_MODE_DC_X5;
            }

			else if(this.modeName.startsWith("DC-X8X")) {
				// DC-X8X is tested before DC-X8, so "DC-X8X" gets 1513 and not 513.
				this.modelId = DEV_MODE_DC_X8X;
			}
			else if(this.modeName.startsWith("DC-X8")) {
				this.modelId = DEV_MODE_DC_X8;
			}
			else if(this.modeName.startsWith("DC-X9")) {
				this.modelId = DEV_MODE_DC_X9;
			}
			else if(this.modeName.startsWith("DP-D3R")) {
				// DP-D2LR precedes DP-D2L, and every D2 suffix precedes the bare DP-D2 test, which
				// catches any other DP-D2 name.
				this.modelId = DEV_MODE_DP_D3R;
			}
			else if(this.modeName.startsWith("DP-D2LR")) {
				this.modelId = DEV_MODE_DP_D2LR;
			}
			else if(this.modeName.startsWith("DP-D2R")) {
				this.modelId = DEV_MODE_DP_D2R;
			}
			else if(this.modeName.startsWith("DP-D2A")) {
				this.modelId = DEV_MODE_DP_D2A;
			}
			else if(this.modeName.startsWith("DP-D2L")) {
				this.modelId = DEV_MODE_DP_D2L;
			}
			else if(this.modeName.startsWith("DP-D2")) {
				this.modelId = DEV_MODE_DP_D2;
			}
			else if(this.modeName.startsWith("GMAPP3B")) {
				// The GMAPP3 letter variants, GMAPP5 and GMAPP4 come before the GMAPP3 and GMAPP2
				// prefixes. The bare GMAPP must match exactly, so a name like "GMAPP1" ends as
				// unknown.
				this.modelId = DEV_MODE_GMAPP3B;
			}
			else if(this.modeName.startsWith("GMAPP3D")) {
				this.modelId = DEV_MODE_GMAPP3D;
			}
             else if(this.modeName.startsWith("GMAPP3E")) {
				this.modelId = DEV_MODE_GMAPP3E;
			}
			else if(this.modeName.startsWith("GMAPP3F")) {
				this.modelId = DEV_MODE_GMAPP3F;
			}
			else if(this.modeName.startsWith("GMAPP5")) {
				this.modelId = DEV_MODE_GMAPP5;
			}
			else if(this.modeName.startsWith("GMAPP4")) {
				this.modelId = DEV_MODE_GMAPP4;
			}
			else if(this.modeName.startsWith("GMAPP3")) {
                this.modelId = DEV_MODE_GMAPP3;
            }
			else if(this.modeName.startsWith("GMAPP2")) {
				this.modelId = DEV_MODE_GMAPP2;
			}
			else if(this.modeName.equals("GMAPP")) {
				this.modelId = DEV_MODE_GMAPP;
			}
			else if(this.modeName.startsWith("GMPT3")) {
				// GMPT3 and GMPT2 are prefix tests, while the bare GMPT must match exactly.
				this.modelId = DEV_MODE_GMPT3;
			}
			else if(this.modeName.startsWith("GMPT2")) {
				this.modelId = DEV_MODE_GMPT2;
			}
			else if(this.modeName.equals("GMPT")) {
				this.modelId = DEV_MODE_GMPT;
			}
			else if(this.modeName.startsWith("OV788")) {
				this.modelId = DEV_MODE_OV788;
			}else if(this.modeName.equals("RVDP-OAS")) {
				// This name is given the OV788 id rather than an RVDP id, so it gets
				// ModelTypeOV788 and not an RVDP class.
				this.modelId = DEV_MODE_OV788;
			}
			else if(this.modeName.startsWith("HDNVR4")) {
				this.modelId = DEV_MODE_HDNVR4;
			}
			else if(this.modeName.startsWith("HDNVR9")) {
				this.modelId = DEV_MODE_HDNVR9;
			}
			else if(this.modeName.equals("RVDP-DSI")) {
				// Most RVDP names require an exact match, so a suffixed name such as "RVDP-DSI2"
				// ends as DEV_MODE_UNKW. Only RVDP-RCSU and RVDP-RCS below are prefix tests.
				this.modelId = DEV_MODE_RVDP_DSI;
			}
			else if(this.modeName.equals("RVDP-HSR")) {
				this.modelId = DEV_MODE_RVDP_HSR;
			}
			else if(this.modeName.equals("RVDP-EGS")) {
				this.modelId = DEV_MODE_RVDP_EGS;
			}
			else if(this.modeName.equals("RVDP-OCSRO")) {
				this.modelId = DEV_MODE_RVDP_OCSRO;
			}
			else if(this.modeName.equals("RVDP-RASRA")) {
				this.modelId = DEV_MODE_RVDP_RASRA;
			}
		    else if(this.modeName.equals("RVDP-RASU")) {
				this.modelId = DEV_MODE_RVDP_RASU;
			}
			else if(this.modeName.equals("RVDP-RASR")) {
				this.modelId = DEV_MODE_RVDP_RASR;
			}
			else if(this.modeName.equals("RVDP-RCSRA")) {
				this.modelId = DEV_MODE_RVDP_RCSRA;
			}
			else if(this.modeName.equals("RVDP-RCSC")) {
				this.modelId = DEV_MODE_RVDP_RCSC;
			}
			else if(this.modeName.equals("RVDP-RCSR")) {
				// RVDP-RCSC and RVDP-RCSR are exact tests, so "RVDP-RCSR2" skips them and is
				// caught by the RVDP-RCS prefix below, giving 620.
				this.modelId = DEV_MODE_RVDP_RCSR;
			}
			else if(this.modeName.startsWith("RVDP-RCSU")) {
				// RVDP-RCSU must precede the RVDP-RCS prefix, which would otherwise take
				// "RVDP-RCSU" as 620 instead of 621.
				this.modelId = DEV_MODE_RVDP_RCSU;
			}
			else if(this.modeName.startsWith("RVDP-RCS")) {
				this.modelId = DEV_MODE_RVDP_RCS;
			}
			else if(this.modeName.equals("RVDP-RAS")) {
				this.modelId = DEV_MODE_RVDP_RAS;
			}
			else if(this.modeName.equals("RVDP-JS")) {
				this.modelId = DEV_MODE_RVDP_JS;
			}
			else if(this.modeName.equals("RVDP-ES")) {
				this.modelId = DEV_MODE_RVDP_ES;
			}
		    else if(this.modeName.equals("SAPP-IS")) {
				this.modelId = DEV_MODE_SAPP_IS;
			}
			else if(this.modeName.equals("SMH-T1R")) {
				this.modelId = DEV_MODE_SMH_T1R;
			}

            else{
				// Any name no test accepts becomes DEV_MODE_UNKW.
				this.modelId = DEV_MODE_UNKW;
			}
			
		} catch (Exception e) {
		    // Any exception during matching, such as the one from a null name, also gives
		    // DEV_MODE_UNKW instead of propagating.
		    this.modelId = DEV_MODE_UNKW;
		}
		
		// assign the model.
		selectModel(this.modelId);
		
		// Returned after selectModel has run, so the delegate already matches this id whenever
		// selectModel has a case for it.
		return this.modelId;
	}
	
	
	/////////////////////////////////////////////////////////////
	// implementation
	/////////////////////////////////////////////////////////////

		
    @Override
    public byte[] getVideoQualityList() {
        // This and the forwarding methods below read delegate at call time, so their results
        // follow the latest parseModel. Arrays are returned as the delegate gives them, and
        // nothing here copies them.
        return delegate.getVideoQualityList();
    }
    
	@Override
	public boolean isSupportWkLightControl() {
		return delegate.isSupportWkLightControl();
	}

	@Override
	public boolean isSupportMotionMask() {
		// Also true when software enhancement is available, even if the delegate alone says no.
		// That check reads the detect-mode list and the smart PIR test.
		return delegate.isSupportMotionMask() || isSupportSoftwareEnhancement();
	}

	@Override
	public boolean isSupportMotionTracking() {
		return delegate.isSupportMotionTracking();
	}

	@Override
	public boolean isSupportAudio() {
		return delegate.isSupportAudio();
	}

	@Override
	public boolean isSupportLightSchedule() {
		return delegate.isSupportLightSchedule();
	}

	@Override
	public boolean isSupportPTZ() {
		return delegate.isSupportPTZ();
	}

	public boolean isPTZSupported() {
	    // Either basic or advanced PTZ counts here. isSupportPTZ alone reports only the basic
	    // flag.
	    return isSupportPTZ() || isSupportPTZ_Advanced();
	}
	
	@Override
	public boolean isSupportAudioNotification() {
		return delegate.isSupportAudioNotification();
	}

	@Override
	public boolean isSupportEmailNotify() {
		return delegate.isSupportEmailNotify();
	}

	@Override
	public boolean isSupportLightControl() {
		return delegate.isSupportLightControl();
	}

	@Override
	public boolean isSupportDownloadVideoFile() {
		return delegate.isSupportDownloadVideoFile();
	}

	@Override
	public boolean isSupportPTZ_Advanced() {
		return delegate.isSupportPTZ_Advanced();
	}

	@Override
	public boolean isSupportPrivateMask() {
		return delegate.isSupportPrivateMask();
	}

	@Override
	public boolean isSupportRealMultiChannel() {
		return delegate.isSupportRealMultiChannel();
	}

	@Override
	public boolean isSupportCloud() {
		return delegate.isSupportCloud();
	}

	@Override
	public boolean isSupportBiDirectionalIntercom() {
		return delegate.isSupportBiDirectionalIntercom();
	}

	@Override
	public boolean isSupportLightAuto() {
		return delegate.isSupportLightAuto();
	}

	@Override
	public int[] getLightAutoModeList() {
		return delegate.getLightAutoModeList();
	}

	@Override
	public boolean isSupportInstantAlarm() {
		return delegate.isSupportInstantAlarm();
	}
 
    @Override
    public byte[] getVideoEnvironmentList() {
        return delegate.getVideoEnvironmentList();
    }

    @Override
    public byte[] getVideoBrightnessList() {
        return delegate.getVideoBrightnessList();
    }

    @Override
    public int[] getRecCycleTimeList() {
        return delegate.getRecCycleTimeList();
    }

    @Override
    public String getVideoSubName() {
        return delegate.getVideoSubName();
    }

    @Override
    public boolean isSupportRecordNow() {
        return delegate.isSupportRecordNow();
    }

    @Override
    public boolean isSupportMelody() {
        return delegate.isSupportMelody();
    }

    @Override
    public boolean isSupportExtensionDoorbell() {
        return delegate.isSupportExtensionDoorbell();
    }

    public boolean isSupportSirenAlarm() {
        // Worked out here rather than delegated: support means a non-null siren duration list or
        // volume list, and an empty array still counts.
        return getSirenDuringList() != null || getSirenVolumeList() != null;
    }

    @Override
    public byte[] getExtDoorChimeDuringList() {
        return delegate.getExtDoorChimeDuringList();
    }

    @Override
    public byte[] getExtDoorChimeTypeList() {
        return delegate.getExtDoorChimeTypeList();
    }

	@Override
	public boolean isSupportRecordWithoutAudio() {
		return delegate.isSupportRecordWithoutAudio();
	}

	@Override
	public int[] getSirenDuringList() {
		return delegate.getSirenDuringList();
	}

	@Override
	public int[] getSirenVolumeList() {
		return delegate.getSirenVolumeList();
	}

    @Override
    public boolean isSocSolution() {
        return delegate.isSocSolution();
    }

    @Override
    public byte[] getVideoFlipList() {

        return delegate.getVideoFlipList();
    }

    @Override
    public boolean isSupportIntercom() {
        return delegate.isSupportIntercom();
    }

	@Override
	public boolean isSupportTimeStamp() {
		return delegate.isSupportTimeStamp();
	}

	@Override
	public boolean isSupportFishEyeLens() {
		return delegate.isSupportFishEyeLens();
	}

	@Override
	public int[] getRfSensorList() {
		return delegate.getRfSensorList();
	}

	public boolean isSupportSensorBinding() {
		// Unlike isSupportSirenAlarm, an empty array means no support here. The list is fetched
		// from the delegate twice.
		return getRfSensorList() != null && getRfSensorList().length > 0;
	}
	
	@Override
	public boolean isSupportCaptureLiveVideo() {
		return delegate.isSupportCaptureLiveVideo();
	}

	@Override
	public boolean isSupportLiveViewPassword() {
		return delegate.isSupportLiveViewPassword();
	}

	@Override
	public boolean isSupportFirmwareAutoUpgrade() {
		return delegate.isSupportFirmwareAutoUpgrade();
	}

	@Override
	public boolean isSupportADPCM() {
		return delegate.isSupportADPCM();
	}

	@Override
	public boolean isSupportOutdoorBellEnable() {
		return delegate.isSupportOutdoorBellEnable();
	}

	@Override
	public boolean isSupportDoorbellSpeakerVolume() {
		return delegate.isSupportDoorbellSpeakerVolume();
	}

    @Override
    public boolean isSupportNextMelodyTrack() {
        return delegate.isSupportNextMelodyTrack();
    }

    @Override
    public boolean isSupportDoorChimeMelody() {
        return delegate.isSupportDoorChimeMelody();
    }

	/**
	 * Software motion sensor enhancement
	 * @return
	 */
	public boolean isSupportSoftwareEnhancement() {
		/* OR smart pir check */
		return getSoftwareMotionIndex() >= 0 || isSmartPir();
	}

    @Override
	public byte[] getDetectModesList() {
		// This list feeds findDetectModeIndex, so the PIR, IPD, ROI and software-motion queries,
		// and through them isSmartPir and isSupportMotionMask, all depend on it.
		return delegate.getDetectModesList();
	}

	@Override
	public byte[] getMotionDetectList() {
		return delegate.getMotionDetectList();
	}

    @Override
    public byte[] getCameraChannelList() {
        return delegate.getCameraChannelList();
    }

    @Override
    public int[] getVideoFrameRateList() {
        return delegate.getVideoFrameRateList();
    }

    @Override
    public int[] getDoorChimeMelodyList() {
        return delegate.getDoorChimeMelodyList();
    }

    @Override
    public boolean isSupportAdvancedSetting() {
        return delegate.isSupportAdvancedSetting();
    }

	@Override
    public int[] getPowerSavingTimeList() {
        return delegate.getPowerSavingTimeList();
    }

	@Override
	public boolean isSupportMultiHD() {
		return delegate.isSupportMultiHD();
	}

	@Override
	public boolean isSupportDoorLock1() {
		return delegate.isSupportDoorLock1();
	}

	@Override
	public boolean isRVDP() {
		// isSupportSecurityDisable reads the same flag from the delegate directly and inverts it.
		return delegate.isRVDP();
	}

	@Override
	public boolean isSupportDoorLock2() {
		return delegate.isSupportDoorLock2();
	}

	@Override
	public boolean isCameraHub() {
		return delegate.isCameraHub();
	}
}
