package com.velvalia.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A model name parsed by ModelHelper gives that model's capabilities.
 */
public class ModelHelperTest {

    @Test
    public void parseModelGivesEachFamilyItsCapabilities() {
        // RVDP doorbell: push-to-talk intercom, no arming, PIR at index 1, RF sensors
        ModelHelper bell = new ModelHelper(null, "RVDP-RASR");
        assertEquals(ModelHelper.DEV_MODE_RVDP_RASR, bell.getModel());
        assertTrue(bell.isRVDP() && bell.isSupportIntercom() && bell.isSupportAudioNotification());
        assertFalse(bell.isSupportSecurityDisable() || bell.isSupportBiDirectionalIntercom());
        assertEquals(".mp4", bell.getVideoSubName());
        assertEquals(1, bell.getPIRIndex());
        assertTrue(bell.isSupportSensorBinding());

        // WAPP light camera: automatic light and siren; its PIR is smart by name, which adds the motion mask
        ModelHelper light = new ModelHelper(null, "WAPP-LSEA");
        assertEquals(ModelHelper.DEV_MODE_WAPPLSEA, light.getModel());
        assertTrue(light.isSupportLightAuto() && light.isSupportInstantAlarm() && light.isSupportSecurityDisable());
        assertTrue(light.isSmartPir() && light.isSupportMotionMask());
        assertFalse(light.isRVDP() || light.isPTZSupported());

        // PT cameras: WAPP-PS places its points at sensors, the old GMPT2 has the simple PT menu only
        ModelHelper pt = new ModelHelper(null, "WAPP-PS");
        assertTrue(pt.isSupportPTZ() && pt.isSupportPTZ_Advanced());
        ModelHelper gmpt = new ModelHelper(null, "GMPT2");
        assertEquals(ModelHelper.DEV_MODE_GMPT2, gmpt.getModel());
        assertTrue(gmpt.isPTZSupported());
        assertFalse(gmpt.isSupportPTZ_Advanced());

        // DC-X: X1X inherits ModelDC_X2 with the AI list; X1LR shares the lite quality list of X2LR
        ModelHelper dc = new ModelHelper(null, "DC-X1X");
        assertEquals(-1, dc.getPIRIndex());
        assertEquals(1, dc.getSoftwareMotionIndex());
        assertTrue(dc.isSupportROI() && dc.isROISelected(2) && dc.isSupportCloud());
        ModelHelper lite = new ModelHelper(null, "DC-X1LR");
        assertEquals(ModelHelper.DEV_MODE_DC_X1LR, lite.getModel());
        assertEquals(-1, lite.getVideoQualitySelection((byte) 4));
        assertEquals(5, lite.getVideoQualityIndex(1));
        assertTrue(lite.isSupportSensorBinding());

        // recorders and the camera hub have several channels; only the hub switches cameras itself
        ModelHelper nvr = new ModelHelper(null, "HDNVR9");
        assertEquals(9, nvr.getCameraChannelList().length);
        assertFalse(nvr.isCameraHub());
        ModelHelper hub = new ModelHelper(null, "SMH-T1R");
        assertTrue(hub.isCameraHub() && hub.isRVDP() && hub.isSupportBiDirectionalIntercom());
        assertEquals(4, hub.getCameraChannelList().length);

        // OV series: RVDP-OAS is an OV788 doorbell
        ModelHelper ov = new ModelHelper(null, "RVDP-OAS");
        assertEquals(ModelHelper.DEV_MODE_OV788, ov.getModel());
        assertTrue(ov.isRVDP() && ov.isSocSolution() && ov.isSupportBiDirectionalIntercom());

        // the first WAPP (id 3) still records .avi and cannot download
        ModelHelper old = new ModelHelper(null, "WAPP");
        assertEquals(".avi", old.getVideoSubName());
        assertTrue(old.isSupportRecordNow());
        assertFalse(old.isSupportDownloadVideoFile());
    }

    @Test
    public void unknownNamesKeepTheBaseModel() {
        for (String name : new String[]{"XYZ-1", "RVDP-RASX", "", null}) {
            ModelHelper helper = new ModelHelper(null, name);
            assertEquals(ModelHelper.DEV_MODE_UNKW, helper.getModel());
            assertEquals(".avi", helper.getVideoSubName());
            assertArrayEquals(new byte[]{2, 4, 5, 6}, helper.getVideoQualityList());
            assertEquals(0, helper.getCameraChannelList().length);
            assertTrue(helper.isSupportSecurityDisable());
            assertFalse(helper.isRVDP() || helper.isSupportAudio());
        }

        // an unknown name after a known one drops the id but keeps the earlier model's answers
        ModelHelper helper = new ModelHelper(null, "WAPP-PS");
        assertEquals(ModelHelper.DEV_MODE_UNKW, helper.parseModel("nonsense"));
        assertEquals("nonsense", helper.getModeName());
        assertTrue(helper.isSupportPTZ());
    }
}
