/*
 * Any antenna number but 1 throws InvalidUsageException here, unlike a real reader, which accepts
 * each antenna it has; the transmit power index is stored but changes no read.
 */
package com.zebra.rfid.api3;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the antenna settings of a
 * stand-in reader with one antenna (number 1). The singulation control decides which tags an
 * inventory reads (see RFIDReader).
 */
public class Antennas {

    private Config m_config = new Config();
    private SingulationControl m_singulationControl = new SingulationControl();

    public class Config {
        private short m_nTransmitPowerIndex;

        public void setTransmitPowerIndex(short index) {
            m_nTransmitPowerIndex = index;
        }
    }

    public class SingulationControl {
        SESSION m_eSession = SESSION.SESSION_S0;
        public final SingulationAction Action = new SingulationAction();

        public void setSession(SESSION session) {
            m_eSession = session;
        }
    }

    public class SingulationAction {
        INVENTORY_STATE m_eInventoryState = INVENTORY_STATE.INVENTORY_STATE_AB_FLIP;
        SL_FLAG m_eSLFlag = SL_FLAG.SL_ALL;
        boolean m_bStateAware;

        public void setInventoryState(INVENTORY_STATE state) {
            m_eInventoryState = state;
        }

        public void setSLFlag(SL_FLAG flag) {
            m_eSLFlag = flag;
        }

        public void setPerformStateAwareSingulationAction(boolean bStateAware) {
            m_bStateAware = bStateAware;
        }
    }

    private static void checkAntenna(int antenna) throws InvalidUsageException {
        if (antenna != 1)
            throw new InvalidUsageException("no antenna " + antenna);
    }

    public Config getAntennaConfig(int antenna) throws InvalidUsageException, OperationFailureException {
        checkAntenna(antenna);
        return m_config;
    }

    public void setAntennaConfig(int antenna, Config config) throws InvalidUsageException, OperationFailureException {
        checkAntenna(antenna);
        m_config = config;
    }

    public SingulationControl getSingulationControl(int antenna) throws InvalidUsageException, OperationFailureException {
        checkAntenna(antenna);
        return m_singulationControl;
    }

    public void setSingulationControl(int antenna, SingulationControl control) throws InvalidUsageException, OperationFailureException {
        checkAntenna(antenna);
        m_singulationControl = control;
    }

    SingulationControl singulation() {
        return m_singulationControl;
    }
}
