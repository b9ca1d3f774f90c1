package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Zebra RFID API3 SDK (not served by any registry): the pre-filters that select
 * which tags answer an inventory or an access. A filter matches a tag when the bank's bits from
 * the bit offset equal the first bits of the hex pattern; a state-aware filter aimed at the
 * inventoried session then sets matching tags to state A and the others to state B.
 */
public class PreFilters {

    private final List<PreFilter> m_filters = new ArrayList<PreFilter>();

    public class PreFilter {
        private String m_sPattern = "";
        private int m_nBitOffset;
        private int m_nBitCount;
        private MEMORY_BANK m_eBank = MEMORY_BANK.MEMORY_BANK_EPC;
        private FILTER_ACTION m_eFilterAction = FILTER_ACTION.FILTER_ACTION_STATE_AWARE;
        public final StateAwareActionParams StateAwareAction = new StateAwareActionParams();

        public void setTagPattern(String hexPattern) {
            m_sPattern = hexPattern;
        }

        public void setBitOffset(int bitOffset) {
            m_nBitOffset = bitOffset;
        }

        public void setTagPatternBitCount(int bitCount) {
            m_nBitCount = bitCount;
        }

        public void setMemoryBank(MEMORY_BANK bank) {
            m_eBank = bank;
        }

        public void setFilterAction(FILTER_ACTION action) {
            m_eFilterAction = action;
        }

        boolean matches(StandInTag tag) {
            StringBuilder pattern = new StringBuilder();
            for (char c : m_sPattern.toCharArray()) {
                String bin = Integer.toBinaryString(Character.digit(c, 16) & 0xF);
                pattern.append("0000".substring(bin.length())).append(bin);
            }
            if (pattern.length() < m_nBitCount)
                return false;
            return pattern.substring(0, m_nBitCount).equals(tag.bits(m_eBank, m_nBitOffset, m_nBitCount));
        }

        /** The state (A or B) that this filter leaves a tag in for the session, or null if none. */
        INVENTORY_STATE stateFor(StandInTag tag, SESSION session) {
            if (m_eFilterAction != FILTER_ACTION.FILTER_ACTION_STATE_AWARE || StateAwareAction.m_eTarget == null
                    || StateAwareAction.m_eTarget.session != session)
                return null;
            boolean bMatch = matches(tag);
            if (StateAwareAction.m_eAction == STATE_AWARE_ACTION.STATE_AWARE_ACTION_INV_A_NOT_INV_B)
                return bMatch ? INVENTORY_STATE.INVENTORY_STATE_A : INVENTORY_STATE.INVENTORY_STATE_B;
            return null;
        }
    }

    public class StateAwareActionParams {
        TARGET m_eTarget;
        STATE_AWARE_ACTION m_eAction;

        public void setTarget(TARGET target) {
            m_eTarget = target;
        }

        public void setStateAwareAction(STATE_AWARE_ACTION action) {
            m_eAction = action;
        }
    }

    public synchronized void add(PreFilter filter) throws InvalidUsageException, OperationFailureException {
        m_filters.add(filter);
    }

    public synchronized void delete(PreFilter filter) throws InvalidUsageException, OperationFailureException {
        if (!m_filters.remove(filter))
            throw new InvalidUsageException("pre-filter not found");
    }

    public synchronized void deleteAll() throws InvalidUsageException, OperationFailureException {
        m_filters.clear();
    }

    public synchronized int length() {
        return m_filters.size();
    }

    /** The inventoried state (A when no filter sets it) a tag is in for the session. */
    synchronized INVENTORY_STATE stateOf(StandInTag tag, SESSION session) {
        INVENTORY_STATE state = INVENTORY_STATE.INVENTORY_STATE_A;
        for (PreFilter filter : m_filters) {
            INVENTORY_STATE next = filter.stateFor(tag, session);
            if (next != null)
                state = next;
        }
        return state;
    }
}
