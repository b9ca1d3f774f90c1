package de.renrator.functions.subfunctions;

import de.renrator.exceptions.CommunicationException;
import de.renrator.exceptions.MssException;
import de.renrator.exceptions.ReaderErrorException;
import de.renrator.exceptions.WrongParameterException;
import de.renrator.functions.RFIDFunctions_3000;
import de.renrator.interfaces.CommunicationInterface;
import de.renrator.utils.GlobalParameters;
import de.renrator.utils.TagParameters;

/**
 * Block and byte read/write functions with UID checking. The UID of the tag in the field is
 * read through PICO_3000.
 */
public class iID_G_3000
{
    /**
     * Reads the tag in the field (ROC) and sets the global tag type.
     *
     * @param commInterface
     *            Communication interface to communicate with the RFID module
     * @return the data bytes of the response, or null if the reader answered with result 0x24
     * @throws MssException
     *             on a reader error or if no response was received
     */
    public static byte[] readROC(CommunicationInterface commInterface) throws MssException
    {
        byte[] _bcommand = RFIDFunctions_3000.mProtocol_3000.getCommandToSend(
                (byte) -112, null, null, null);
        byte[] _bresponse;
        try
        {
            _bresponse = commInterface.read(commInterface.write(_bcommand, _bcommand.length));
            if (_bresponse != null)
            {
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(_bresponse) == 0)
                {
                    // The global tag type is set only when the ROC read succeeds. It is left
                    // unchanged on result 0x24 or on an error.
                    GlobalParameters.mTagType = 243;
                    return RFIDFunctions_3000.mProtocol_3000.getDataBytes(_bresponse);
                }
                // Result 0x24 is returned as null, not as an exception. Every other nonzero result
                // becomes a ReaderErrorException.
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(_bresponse) == (byte) 0x24)
                {
                    return null;
                }
                throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000
                        .getResultByte(_bresponse));
            }
        } catch (CommunicationException e)
        {
            // The caught exception is only printed. The caller always gets a new
            // CommunicationException, also when the response is null.
            e.printStackTrace();
        }
        throw new CommunicationException();
    }

    /**
     * Read 1 block from a tag
     *
     * @param commInterface
     *            to communicate with the module
     * @param mode
     *            mode flags for the command
     * @param block
     *            the block to read
     * @return the data bytes of the block, or null if the reader answered with result 0x24
     * @throws MssException
     */
    public static byte[] readBlock16(CommunicationInterface commInterface, byte mode, byte block)
            throws MssException
    {
        byte[] _bparameter = new byte[2];
        _bparameter[0] = mode;
        _bparameter[1] = block;
        // For tag type 248, bit 0x08 is always set in the mode byte. Callers' other mode bits are
        // kept.
        if (GlobalParameters.mTagType == 248 && (_bparameter[0] & 0x08) == 0)
        {
            _bparameter[0] |= 0x08;
        }
        byte[] _bcommand = RFIDFunctions_3000.mProtocol_3000.getCommandToSend(
                (byte) -109, null, _bparameter, null);
        byte[] _bresponse;
        try
        {
            _bresponse = commInterface.read(commInterface.write(_bcommand, _bcommand.length));
            if (_bresponse != null)
            {
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(_bresponse) == 0)
                {
                    return RFIDFunctions_3000.mProtocol_3000.getDataBytes(_bresponse);
                }
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(_bresponse) == (byte) 0x24)
                {
                    return null;
                }
                throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000
                        .getResultByte(_bresponse));
            }
        } catch (CommunicationException e)
        {
            e.printStackTrace();
        }
        throw new CommunicationException();
    }

    /**
     * Write a physical block to tag memory
     *
     * @param commInterface
     *            to communicate with the module
     * @param mode
     *            mode flags for the command
     * @param block
     *            the block to write
     * @param data
     *            bytes which will be written to tag memory
     * @return true if write was successful
     * @throws MssException
     */
    public static boolean writeBlock16(CommunicationInterface commInterface, byte mode, byte block,
            byte[] data) throws MssException
    {
        byte[] _bparameter = new byte[2];
        _bparameter[0] = mode;
        _bparameter[1] = block;

        // Bit 0x08 is forced here in the same way as in readBlock16, for tag type 248.
        if (GlobalParameters.mTagType == 248 && (_bparameter[0] & 0x08) == 0)
        {
            _bparameter[0] |= 0x08;
        }

        byte[] _bcommand = RFIDFunctions_3000.mProtocol_3000.getCommandToSend(
                (byte) -110, null, _bparameter, data);
        byte[] _bresponse;
        try
        {
            _bresponse = commInterface.read(commInterface.write(_bcommand, _bcommand.length));
            if (_bresponse != null)
            {
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(_bresponse) == 0)
                {
                    return true;
                }
                // Result 0x24 reports a failed write as false. Any other error result throws.
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(_bresponse) == (byte) 0x24)
                {
                    return false;
                }
                throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000
                        .getResultByte(_bresponse));
            }
        } catch (CommunicationException e)
        {
            e.printStackTrace();
        }
        throw new CommunicationException();
    }

    /**
     * Set Lock Bit to lock a block
     *
     * @param commInterface
     *            to communicate with the module
     * @param block
     *            the block the lockbit will set
     * @return true if set was successful
     * @throws MssException
     */
    public static boolean setLockBit(CommunicationInterface commInterface, byte block)
            throws MssException
    {
        byte[] _bparameter = new byte[1];
        _bparameter[0] = block;
        byte[] _bcommand = RFIDFunctions_3000.mProtocol_3000.getCommandToSend(
                (byte) -108, null, _bparameter, null);
        byte[] _bresponse;
        try
        {
            _bresponse = commInterface.read(commInterface.write(_bcommand, _bcommand.length));
            if (_bresponse != null)
            {
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(_bresponse) == 0)
                {
                    return true;
                }
                // Result 0x24 reports that the lock bit was not set, as false. Any other error
                // result throws.
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(_bresponse) == (byte) 0x24)
                {
                    return false;
                }
                throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000
                        .getResultByte(_bresponse));
            }
        } catch (CommunicationException e)
        {
            e.printStackTrace();
        }
        throw new CommunicationException();
    }

    /**
     * This function will read serial bytes from the tag. The offset will describe the byte address
     * were to start and the length describe the number of bytes which will read. The given UID
     * is compared with the UID of the tag in the field.
     *
     * @param commInterface
     *            to communicate with Read/Writer module
     * @param tagUid
     *            from tag which will read
     * @param offset
     *            byte address
     * @param length
     *            number of bytes
     * @return byte array from tag memory
     * @throws MssException
     */
    public static byte[] readBytes(CommunicationInterface commInterface, byte[] tagUid, int offset,
    		int length) throws MssException
    {
        // The buffer is sized to the requested length before it is limited to the tag maximum, so
        // any entries past the maximum stay zero. A negative length throws
        // NegativeArraySizeException.
        byte[] _bdata = new byte[length];
        int _ioffset0 = 0;
        int _iblock = 0;
        // The UID is read from the tag in the field. If no tag answers, the result is null and no
        // block is read.
        byte[] _bbdata = PICO_3000.readUID(commInterface);

        if (_bbdata != null)
        {
            // the given UID must match the tag in the field
            if (tagUid.length != _bbdata.length)
            {
                throw new WrongParameterException("Wrong UID");
            }

            for (int i = 0; i < tagUid.length; i++)
            {
                if (tagUid[i] != _bbdata[i])
                {
                    throw new WrongParameterException("Wrong UID");
                }
            }
            int _ibytesread = 0;
            TagParameters _ttagParameters = new TagParameters(GlobalParameters.mTagType);
            // limit to the tag's maximum length
            if (length > _ttagParameters._imaxlength)
            {
                length = _ttagParameters._imaxlength;
            }
            // bytes to skip in the first block
            if (offset % _ttagParameters._iblocklength != 0)
            {
                // Worked example with a block length of 4 and offset 10: 2 bytes of the first
                // block are skipped, and reading starts at block 2 plus the tag's block offset.
                _ioffset0 = offset % _ttagParameters._iblocklength;
            }
            // get offset in physical blocks
            _iblock = (offset / _ttagParameters._iblocklength) + _ttagParameters._offset;
            byte[] _bdatatemp;
            byte _bflags = 0;
            while (true)
            {
                // For tag type 248, block numbers above 124 are reduced by 124 and bit 0x40 is set
                // before the block is read, as in writeBytes.
                if (GlobalParameters.mTagType == 248 && _iblock > 124)
                {
                    _iblock = _iblock - 124;
                    _bflags |= 0x40;
                }
                // The block number is cast to byte, so block numbers above 127 become negative
                // parameter values.
                _bdatatemp = readBlock16(commInterface, _bflags, (byte) _iblock);
                if (_bdatatemp != null)
                {
                    // After the first successful read, bit 0x10 stays set in the flags for every
                    // later block read.
                    if ((_bflags & 0x10) == 0)
                    {
                        _bflags |= 0x10;
                    }
                    for (byte _b : _bdatatemp)
                    {
                        // The skipped lead bytes are dropped before anything is counted. Bytes
                        // past the requested length are counted but not stored, so the last block
                        // may overrun length without overflowing the buffer.
                        if (_ioffset0 > 0)
                        {
                            _ioffset0--;
                            continue;
                        }
                        if (_ibytesread < length)
                        {
                            _bdata[_ibytesread] = _b;
                        }
                        _ibytesread++;
                    }
                    // get data for the next block
                    _iblock++;
                } else
                {
                    // A failed read before any success means nothing was read, so null is
                    // returned. After a success, the flags other than the page bit 0x40 are
                    // cleared and the same block is tried again, because the block number is not
                    // advanced.
                    if ((_bflags & 0x10) == 0)
                    {
                        return null;
                    }
                    else
                    {
                    	_bflags &= 0x40;
                	}
                }
                // This is the only exit after the UID check. If every later read returns null, the
                // loop keeps retrying the same block.
                if (_ibytesread >= length)
                {
                    break;
                }
            }
            return _bdata;
        } else
        {
            return null;
        }

    }

    /**
     * This function will write serial bytes to the tag. The offset will describe the byte address
     * were to start. The given UID is compared with the UID of the tag in the field, so that no
     * "wrong" tag will be changed.
     *
     * @param commInterface
     *            to communicate with Read/Writer module
     * @param tagUid
     *            from tag which will be written
     * @param offset
     *            byte address
     * @param writeData
     *            byte array which will written into tag
     * @param setLockBits
     *            if true each written block will be locked
     * @return true if all blocks were written
     * @throws MssException
     */
    public static boolean writeBytes(CommunicationInterface commInterface, byte[] tagUid, int offset,
            byte[] writeData, boolean setLockBits) throws MssException
    {
        int length = writeData.length;
        int _ibytesoffset = 0;
        int _iblock = 0;
        byte[] _btemp;
        byte[] _bbdata = PICO_3000.readUID(commInterface);

        if (_bbdata != null)
        {
            if (tagUid.length != _bbdata.length)
            {
                throw new WrongParameterException("Wrong UID");
            }

            for (int i = 0; i < tagUid.length; i++)
            {
                if (tagUid[i] != _bbdata[i])
                {
                    throw new WrongParameterException("Wrong UID");
                }
            }

            TagParameters _ttagParameters = new TagParameters(GlobalParameters.mTagType);

            // limit to the tag's maximum length
            if (length > _ttagParameters._imaxlength)
            {
                length = _ttagParameters._imaxlength;
            }
            // offset to the block of first byte
            if (offset % _ttagParameters._iblocklength != 0)
            {
                // Writes start on a block boundary. The bytes from the block start up to the old
                // offset are read back and placed before writeData, so they are written back
                // unchanged. Example with a block length of 4 and offset 6: offset becomes 4, and
                // 2 existing bytes are prepended.
                int _ioldoffset = offset;
                // move Offset to the right block head
                offset = (offset / _ttagParameters._iblocklength) * _ttagParameters._iblocklength;
                _btemp = readBytes(commInterface, tagUid, offset, _ioldoffset - offset);
                if (_btemp == null)
                {
                    return false;
                }
                // The length is recomputed from the combined data here, so the earlier limit to
                // the tag maximum no longer applies to it.
                length = _btemp.length + writeData.length;
                byte[] _btemp1 = new byte[length];
                System.arraycopy(_btemp, 0, _btemp1, 0, _btemp.length);
                System.arraycopy(writeData, 0, _btemp1, _btemp.length, writeData.length);
                writeData = _btemp1;
            }
            // offset to full physical block size for writing
            if (length % _ttagParameters._iblocklength != 0)
            {
                // The length is rounded up to whole blocks, and the missing tail is read from the
                // tag. Example with a block length of 4 and length 7: 8 bytes are written, and 1
                // existing byte is read at offset + 7.
                int _ilength = ((length / _ttagParameters._iblocklength) + 1)
                        * _ttagParameters._iblocklength;
                int _ioldoffsetlength = length;
                int _ioldoffset = offset;
                // read the existing bytes that fill up the last block
                offset += length;
                _btemp = readBytes(commInterface, tagUid, offset, _ilength - _ioldoffsetlength);
                if (_btemp == null)
                {
                    return false;
                }
                byte[] _btemp1 = new byte[_ilength];
                System.arraycopy(writeData, 0, _btemp1, 0, writeData.length);
                System.arraycopy(_btemp, 0, _btemp1, writeData.length, _btemp.length);
                writeData = _btemp1;
                length = _ilength;
                // The aligned start offset is restored for the block calculation below.
                offset = _ioldoffset;
            }
            // get offset in physical blocks
            _iblock = (offset / _ttagParameters._iblocklength) + _ttagParameters._offset;
            byte[] _bblockdata = new byte[_ttagParameters._iblocklength];
            // loop for writing blocks
            byte _bflags = 0;
            while (true)
            {
                for (int i = 0; i < _ttagParameters._iblocklength; i++)
                {
                    if (_ibytesoffset < writeData.length)
                    {
                        _bblockdata[i] = writeData[_ibytesoffset];
                    } else
                    {
                        // Zero padding is only used if writeData is shorter than the rounded
                        // length.
                        _bblockdata[i] = 0x00;
                    }
                    _ibytesoffset++;
                }

                if (GlobalParameters.mTagType == 248)
                {
                    if ((_bflags & 0x08) != 0)
                    {
                        _bflags |= 0x08;
                    }

                    // For tag type 248, block numbers above 124 are reduced by 124, and bit 0x40
                    // is set in the flags.
                    if (_iblock > 124)
                    {
                        _iblock = _iblock - 124;
                        if ((_bflags & 0x40) == 0)
                        {
                            _bflags |= 0x40;
                        }
                    }
                }
                //write down the block
                boolean _bsuccess = writeBlock16(commInterface, _bflags, (byte) _iblock, _bblockdata);
                if (_bsuccess)
                {
                    // Bit 0x10 is set after the first successful write and kept for later blocks.
                    if ((_bflags & 0x10) == 0)
                    {
                        _bflags |= 0x10;
                    }
                    // should the block be locked
                    if (setLockBits)
                    {
                        // A lock that the reader refuses ends the write with false. A reader error
                        // from it propagates as an exception and ends the write.
                        if (!setLockBit(commInterface, (byte) _iblock))
                            return false;
                    }
                    // get data for the next block
                    _iblock++;
                } else
                {
                    // A failed first write returns false. After a success, the flags other than
                    // the page bit 0x40 are cleared and the same block is written again.
                    if ((_bflags & 0x10) == 0)
                    {
                        return false;
                    }
                    else
                    {
                    	_bflags &= 0x40;
                	}
                }
                // stop once all bytes are written
                if (_ibytesoffset >= length)
                {
                    break;
                }
            }
            return true;
        } else
        {
            return false;
        }
    }

}
