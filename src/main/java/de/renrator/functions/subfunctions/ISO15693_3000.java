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
 * Block helpers for ISO15693 tags on a Reader_3000. Reader-level results follow one rule: result 0
 * is success, result 36 gives null or false, and any other result throws ReaderErrorException. A
 * missing response or a caught CommunicationException ends in a new CommunicationException.
 */
public class ISO15693_3000
{
//##################################################################
//#                                                                # 
//#  class : ISO15693_3000                                         #
//#                                                                #
//#  Subfunctions for 15693-Tags with Reader_3000 Reader.          #
//#                                                                #
//################################################################## 
//#                                                                # 
//#  - readUID(): get UID of ISO15693-Tag in the r/w-range.        #
//#                                                                #
//#  - readBlock(): read one block from a ISO15693-Tag.            #
//#                                                                #
//#  - readBlockAddressed_transp(): read one block from a ISO15693-#
//#    Tag by its UID.                                             #
//#  - writeBlock(): writes one block in a ISO15693-Tag.           #
//#  - writeBlockAddressed_transp(): writes one block in a ISO15693-#
//#    Tag by its UID.                                             #
//#  - lockBlock(): locks one block in a ISO15693-Tag.             #
//#                                                                #
//#  - readBytes(): reads any number of bytes from a ISO15693-Tag. #
//#  - readBytesAddressed_transp(): read any number of bytes from a#
//#    ISO15693-Tag by its UID.                                    #
//#  - writeBytes(): writes any number of bytes in a ISO15693-Tag. #
//#  - writeBytesAddressed_transp(): writes any number of bytes    #
//#    in a ISO15693-Tag by its UID.                               #
//#                                                                #
//################################################################## 

//------------------------------------------------------------------------------------------

    /**
     * Read UID of ISO15693-Tag in the r/w-range.
     * @param ci The interface to use within this function.
     * @return Return the UID.
     * @exception de.renrator.exceptions.MssException
     */
    public static byte[] readUID (CommunicationInterface ci) throws MssException
    {
        // Command 32 needs no block or data arguments. The reply's data bytes are the UID.
        byte[] bToSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)32, null, null, null);
        byte[] bReceivedBuffer;
        try
        {
            // write() returns a value that read() consumes, so the two calls must stay paired in
            // this order.
            bReceivedBuffer = ci.read(ci.write(bToSend, bToSend.length));
            if (bReceivedBuffer != null)
            {
                // The result byte is fetched again in each branch, so the branches must not change
                // the buffer.
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer) == 0 )
                {
                    // This sets the global tag type as a side effect. The byte-level methods below
                    // rely on it: they call readUID first, then pass mTagType to setOption,
                    // TagParameters and the addressed block calls.
                    GlobalParameters.mTagType = TagParameters.identifyTagISOType(RFIDFunctions_3000.mProtocol_3000.getDataBytes(bReceivedBuffer), false);
                    return RFIDFunctions_3000.mProtocol_3000.getDataBytes(bReceivedBuffer);
                }
                else
                {
                    // Communication error detected by reader
                    if (RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer) == 36)
                    {
                        // Result 36 means no tag answered. Callers treat this null as "tag
                        // absent", not as an error.
                        return null;
                    }
                    else
                    {
                        // Unknown reader-error detected
                        throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer));
                    }
                }
            }
        }
        catch (CommunicationException ce)
        {
            // The exception is only printed. Execution then falls through to the throw below, so
            // the caller still gets a CommunicationException.
            ce.printStackTrace();
        }
        // Communication error detected by device
        throw new CommunicationException();
    }

//------------------------------------------------------------------------------------------

    /**
     * Read one block from a ISO15693-Tag. 
     * @param ci The interface to use within this function.
     * @param bBlockAddress The 8 bit linear block address of the block to read.
     * @return Returns the block data.
    * @exception de.renrator.exceptions.MssException
     */
    public static byte[] readBlock (CommunicationInterface ci, byte bBlockAddress) throws MssException 
    {
        // The block address travels as a one-byte array argument of the command.
        byte[] bBlockArray = new byte[1];
        bBlockArray[0] = bBlockAddress;
        byte[] bToSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)65, null, bBlockArray, null);
        byte[] bReceivedBuffer;
        try
        {
            bReceivedBuffer = ci.read(ci.write(bToSend, bToSend.length));
            if (bReceivedBuffer != null)
            {
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer) == 0 )
                {
                    // The block length is whatever the reader returns. readBytes copies the block
                    // without checking its size.
                    return RFIDFunctions_3000.mProtocol_3000.getDataBytes(bReceivedBuffer);
                }
                else
                {
                    // Communication error detected by reader
                    if (RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer) == 36)
                    {
                        return null;
                    }
                    else
                    {
                        // Unknown reader-error detected
                        throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer));
                    }
                }
            }
        }
        catch (CommunicationException ce)
        {
            ce.printStackTrace();
        }
        // Communication error detected by device
        throw new CommunicationException();
    }

//------------------------------------------------------------------------------------------

    /**
     * Read one block from a ISO15693-Tag by its UID. The read operation is done in 'transparent addressed mode'.
     * @param ci The interface to use within this function.
     * @param iTagTypeAsc The tag type as int.
     * @param bUIDBytes Array of bytes that contains the UID.
     * @param bBlockAddress The 8 bit linear block address of the block to read.
     * @return Returns the block data.
     * @exception de.renrator.exceptions.MssException
     */
    public static byte[] readBlockAddressed_transp (CommunicationInterface ci, int iTagTypeAsc, byte[] bUIDBytes, byte bBlockAddress) throws MssException 
    {
        // The frame is built as request flags, a command code, the UID, the block address, and for
        // tag type 22 a trailing count byte.
        byte[] bToTransparent;
        
        // tag type codes
        switch (iTagTypeAsc)
        {
            case 4 :
                // Two header bytes, the UID, then one address byte. For an 8-byte UID the frame is
                // 11 bytes long.
                bToTransparent = new byte[bUIDBytes.length + 2 + 1];
                // 0x22 is the ISO15693 request flags byte with the address flag and the
                // high-data-rate flag set. This makes only the tag with this UID respond.
                bToTransparent[0] = 0x22;
                // 0x20 is the ISO15693 Read Single Block command.
                bToTransparent[1] = 0x20;
                int i = 2;
                // The UID is copied in the order given. Callers must pass it exactly as the tag
                // expects it on air.
                for (byte b : bUIDBytes)
                    bToTransparent[i++] = b;
                bToTransparent[i] = bBlockAddress;
                break;
          case 212 :
          case 213 :
          case 214 :
          case 215 :
          case 216 :
                // This frame is identical to case 4.
                bToTransparent = new byte[bUIDBytes.length + 2 + 1];
                bToTransparent[0] = 0x22;
                bToTransparent[1] = 0x20;
                int j = 2;
                for (byte b : bUIDBytes)
                    bToTransparent[j++] = b;
                bToTransparent[j] = bBlockAddress;
                break;
          case 22 :
                // This frame has one more byte than the other cases, for the block count.
                bToTransparent = new byte[bUIDBytes.length + 2 + 2];
                bToTransparent[0] = 0x22;
                // 0x23 is ISO15693 Read Multiple Blocks. Its count field holds the number of
                // blocks minus one.
                bToTransparent[1] = 0x23;
                int k = 2;
                for (byte b : bUIDBytes)
                    bToTransparent[k++] = b;
                bToTransparent[k++] = bBlockAddress;
                // A count of 0 requests exactly one block, so the result has the same shape as the
                // single-block cases.
                bToTransparent[k] = 0;
                break;
           default :
               // Any tag type not listed is rejected before anything is sent.
               throw new WrongParameterException();
        }

        // The transparent frame goes to the reader unchanged. The tag's raw response comes back.
        byte[] bResponse = Transparent_3000.execute(ci, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0x01, (byte)0x00, (byte)10, null, bToTransparent);
        if (bResponse == null)
        {
            // Communication error detected by device
            throw new CommunicationException();
        }
        // The first response byte holds the tag's ISO15693 response flags. Any non-zero value is
        // reported as reader error 36, whatever its cause.
        if (bResponse[0] != (byte)0)
        {
            // Communication error detected by reader
            throw new ReaderErrorException(36);
        }
        // This strips the flags byte, so only block data is returned. A response of only the flags
        // byte gives an empty array.
        byte [] bResponseCut = new byte[bResponse.length - 1];
        System.arraycopy(bResponse, 1, bResponseCut, 0, bResponseCut.length);
        return bResponseCut;
    }

//------------------------------------------------------------------------------------------

    /**
     * Write one block in a ISO15693-Tag. 
     * @param ci The interface to use within this function.
     * @param bBlockAddress The 8 bit linear block address of the block to write.
     * @param bBlockData The block data to be written.
     * @return Returns true, if the operation was successful.
     * @exception de.renrator.exceptions.MssException
     */
    public static boolean writeBlock (CommunicationInterface ci, byte bBlockAddress, byte[] bBlockData) throws MssException
    {
        byte[] bBlockArray = new byte[1];
        bBlockArray[0] = bBlockAddress;
        // Command 97 takes the block address and the block data. Data length is not checked here
        // against the tag's block length.
        byte[] bToSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)97, null, bBlockArray, bBlockData);
        byte[] bReceivedBuffer;
        try
        {
            bReceivedBuffer = ci.read(ci.write(bToSend, bToSend.length));
            if (bReceivedBuffer != null)
            {
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer) == 0 )
                {
                    return true;
                }
                else
                {
                    // Communication error detected by reader
                    if (RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer) == 36)
                    {
                        return false;
                    }
                    else
                    {
                        // Unknown reader-error detected
                        throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer));
                    }
                }
            }
        }
        catch (CommunicationException ce)
        {
            ce.printStackTrace();
        }
        // Communication error detected by device
        throw new CommunicationException();
    }
    
//------------------------------------------------------------------------------------------

    /**
     * Write one block in a ISO15693-Tag by its UID. The write operation is done in 'transparent addressed mode'.
     * @param ci The interface to use within this function.
     * @param iTagTypeAsc The tag type as int.
     * @param bUIDBytes Array of bytes that contains the UID.
     * @param bBlockAddress The 8 bit linear block address of the block to write to.
     * @param bBlockData The data to write.
     * @return Returns true, if the operation was successful.
     * @exception de.renrator.exceptions.MssException
     */
    public static boolean writeBlockAddressed_transp (CommunicationInterface ci, int iTagTypeAsc, byte[] bUIDBytes, byte bBlockAddress, byte[] bBlockData) throws MssException
    {
        byte[] bToTransparent;
        
        // tag type codes
        switch (iTagTypeAsc)
        {
          case 4 :
          case 22 :
          case 212 :
          case 213 :
          case 214 :
          case 215 :
          case 216 :
                // Every listed tag type uses the same single-block write frame: flags, command,
                // UID, address and data.
                bToTransparent = new byte[bUIDBytes.length + 2 + 1 + bBlockData.length];
                bToTransparent[0] = 0x22;
                // 0x21 is ISO15693 Write Single Block.
                bToTransparent[1] = 0x21;
                int i = 2;
                for (byte b : bUIDBytes)
                    bToTransparent[i++] = b;
                bToTransparent[i++] = bBlockAddress;
                for (byte b : bBlockData)
                    bToTransparent[i++] = b;
                break;
          default :
              throw new WrongParameterException();
        }

        byte[] bResponse = Transparent_3000.execute(ci, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0x01, (byte)0x00, (byte)10, null, bToTransparent);
        if (bResponse == null)
        {
            // Communication error detected by device
            throw new CommunicationException();
        }
        // As with reads, a non-zero response flags byte becomes reader error 36. This method
        // therefore never returns false, only true or an exception.
        if (bResponse[0] != (byte)0)
        {
            // Communication error detected by reader
            throw new ReaderErrorException(36);
        }
        
        return true;
    }

//------------------------------------------------------------------------------------------

    /**
     * Lock/Protect one block in a ISO15693-Tag. 
     * @param ci The interface to use within this function.
     * @param bBlockAddress The 8 bit linear block address of the block to lock.
     * @return Returns true, if the operation was successful.
     * @exception de.renrator.exceptions.MssException
     */
    public static boolean lockBlock (CommunicationInterface ci, byte bBlockAddress) throws MssException
    {
        byte[] bBlockArray = new byte[1];
        bBlockArray[0] = bBlockAddress;
        // Command 98 locks the addressed block. In ISO15693 a block lock cannot be undone.
        byte[] bToSend = RFIDFunctions_3000.mProtocol_3000.getCommandToSend((byte)98, null, bBlockArray, null);
        byte[] bReceivedBuffer;
        try
        {
            bReceivedBuffer = ci.read(ci.write(bToSend, bToSend.length));
            if (bReceivedBuffer != null)
            {
                if (RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer) == 0 )
                {
                    return true;
                }
                else
                {
                    // Communication error detected by reader
                    if (RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer) == 36)
                    {
                        return false;
                    }
                    else
                    {
                        // Unknown reader-error detected
                        throw new ReaderErrorException(RFIDFunctions_3000.mProtocol_3000.getResultByte(bReceivedBuffer));
                    }
                }
            }
        }
        catch (CommunicationException ce)
        {
            ce.printStackTrace();
        }
        // Communication error detected by device
        throw new CommunicationException();
    }

//------------------------------------------------------------------------------------------

    /**
     * Read any number of bytes from a ISO15693-Tag. 
     * @param ci The interface to use within this function.
     * @param bUIDBytes Array of bytes that contains the UID.
     * @param iByteStart The start byte address.
     * @param iNumberOfByte The size of user memory to be read.
     * @return Returns the read data.
     * @exception de.renrator.exceptions.MssException
     */
    public static byte[] readBytes (CommunicationInterface ci, byte[] bUIDBytes, int iByteStart, int iNumberOfByte) throws MssException
    {
        byte[] bLinearBytes;
        byte[] bReadBytes;
        byte[] bUIDTemp;

        // The result array keeps the requested length. If the count is clamped below, the bytes
        // past the clamp stay zero.
        bLinearBytes = new byte[iNumberOfByte];

        // Tag present ?
        bUIDTemp = ISO15693_3000.readUID(ci);
        // If no tag is in range, the method returns null before any block is read.
        if (bUIDTemp == null)
            return null;
        else
        {
            // check actual UID
            if (bUIDBytes.length != bUIDTemp.length)
                throw new WrongParameterException("Wrong UID");
            // The tag in the field must match the expected UID byte for byte, or the method throws
            // without reading.
            for (int i = 0; i < bUIDBytes.length; i++)
            {
               if (bUIDBytes[i] != bUIDTemp[i])
                   throw new WrongParameterException("Wrong UID");
            }
        }

        // Set manual tag setting
        Reader_3000.setOption(ci, GlobalParameters.mTagType);
        TagParameters tp = new TagParameters(GlobalParameters.mTagType);
        // The clamp uses the tag type's maximum length. It does not take the start offset into
        // account.
        if (iNumberOfByte > tp._imaxlength)
            iNumberOfByte = tp._imaxlength;

        // read top bytes
        int iNumberSkipped = 0;
        int iNumberRead = 0;
        if ((iByteStart % tp._iblocklength) != 0)
        {
            // These leading bytes of the first block come before the start byte and are dropped.
            // With a 4-byte block and start 6, block offset+1 is read and 2 bytes are skipped.
            iNumberSkipped = (iByteStart % tp._iblocklength);
        }

        // read all blocks
        int iBlockAddress = tp._offset + (iByteStart / tp._iblocklength);
        // This is a do-while loop, so at least one block is read even when zero bytes are
        // requested.
        do
        {
            bReadBytes = ISO15693_3000.readBlock(ci, (byte)iBlockAddress);
            // A failed block read discards everything already read and returns null.
            if (bReadBytes == null)
                return null;
            else
            {
                // store read bytes
                for (byte b : bReadBytes)
                {
                    if (iNumberSkipped > 0)
                        iNumberSkipped--;
                    else
                    {
                        // Whole blocks are read. Bytes past the requested count are counted but
                        // not stored, and they end the loop.
                        if (iNumberRead < iNumberOfByte)
                            bLinearBytes[iNumberRead] = b;
                        iNumberRead++;
                    }
                } 
            }
            iBlockAddress++;
        } while (iNumberRead < iNumberOfByte);

        // finished
        return bLinearBytes;
    }

//------------------------------------------------------------------------------------------

    /**
     * Read any number of bytes from a ISO15693-Tag by its UID. The read operation is done in 'transparent addressed mode'.
     * @param ci The interface to use within this function.
     * @param bUIDBytes Array of bytes that contains the UID.
     * @param iByteStart The start byte address.
     * @param iNumberOfByte The size of user memory to be read.
     * @return Returns the read data.
     * @exception de.renrator.exceptions.MssException
     */
    public static byte[] readBytesAddressed_transp (CommunicationInterface ci, byte[] bUIDBytes, int iByteStart, int iNumberOfByte) throws MssException
    {
        byte[] bLinearBytes;
        byte[] bReadBytes;
        byte[] bUIDTemp;

        // Same layout as readBytes, but each block is read in addressed transparent mode using the
        // global tag type.
        bLinearBytes = new byte[iNumberOfByte];

        // Tag present ?
        bUIDTemp = ISO15693_3000.readUID(ci);
        if (bUIDTemp == null)
            return null;
        else
        {
            // check actual UID
            if (bUIDBytes.length != bUIDTemp.length)
                throw new WrongParameterException("Wrong UID");
            for (int i = 0; i < bUIDBytes.length; i++)
            {
               if (bUIDBytes[i] != bUIDTemp[i])
                   throw new WrongParameterException("Wrong UID");
            }
        }

        // Set manual tag setting
        Reader_3000.setOption(ci, GlobalParameters.mTagType);
        TagParameters tp = new TagParameters(GlobalParameters.mTagType);
        if (iNumberOfByte > tp._imaxlength)
            iNumberOfByte = tp._imaxlength;

        // read top bytes
        int iNumberSkipped = 0;
        int iNumberRead = 0;
        if ((iByteStart % tp._iblocklength) != 0)
        {
            iNumberSkipped = (iByteStart % tp._iblocklength);
        }

        // read all blocks
        int iBlockAddress = tp._offset + (iByteStart / tp._iblocklength);
        do
        {
            // mTagType comes from the readUID call above. Types not accepted by
            // readBlockAddressed_transp throw WrongParameterException here.
            bReadBytes = ISO15693_3000.readBlockAddressed_transp(ci, GlobalParameters.mTagType, bUIDBytes, (byte)iBlockAddress);
            // readBlockAddressed_transp throws rather than returning null, so this branch only
            // guards the call.
            if (bReadBytes == null)
                return null;
            else
            {
                // store read bytes
                for (byte b : bReadBytes)
                {
                    if (iNumberSkipped > 0)
                        iNumberSkipped--;
                    else
                    {
                        if (iNumberRead < iNumberOfByte)
                            bLinearBytes[iNumberRead] = b;
                        iNumberRead++;
                    }
                } 
            }
            iBlockAddress++;
        } while (iNumberRead < iNumberOfByte);

        // read finished
        return bLinearBytes;
    }

//------------------------------------------------------------------------------------------

    /**
     * Write any number of bytes in a ISO15693-Tag. 
     * @param ci The interface to use within this function.
     * @param bUIDBytes Array of bytes that contains the UID.
     * @param iByteStart The start byte address.
     * @param bBytes The data-array to write.
     * @param bLock Block-lock after writing.
     * @return Returns true, if the operation was successful.
     * @exception de.renrator.exceptions.MssException
     */
     public static boolean writeBytes (CommunicationInterface ci, byte[] bUIDBytes, int iByteStart, byte[] bBytes, boolean bLock) throws MssException
     {
        byte[] bWriteBytes;
        byte[] bLinearBytes;
        byte[] bTempBytes;
        // The count starts at the caller's array length and is clamped below to the tag's maximum
        // length.
        int iByteCount = bBytes.length;
        byte[] bUIDTemp;

        // Tag present ?
        bUIDTemp = ISO15693_3000.readUID(ci);
        // A missing tag gives false, while a different tag throws.
        if (bUIDTemp == null)
            return false;
        else
        {
            // check actual UID
            if (bUIDBytes.length != bUIDTemp.length)
                throw new WrongParameterException("Wrong UID");
            for (int i = 0; i < bUIDBytes.length; i++)
            {
               if (bUIDBytes[i] != bUIDTemp[i])
                   throw new WrongParameterException("Wrong UID");
            }
        }

        // Set manual tag setting
        Reader_3000.setOption(ci, GlobalParameters.mTagType);
        TagParameters tp = new TagParameters(GlobalParameters.mTagType);
        if (iByteCount > tp._imaxlength)
            iByteCount = tp._imaxlength;

        // read top bytes and add it 
        if ((iByteStart % tp._iblocklength) != 0)
        {
            // Read-modify-write: bytes from the block start up to iByteStart are read back and
            // prepended, so whole blocks can be written without changing them. With a 4-byte
            // block, start 6 and 5 bytes, 2 bytes are read from byte 4, giving 7 bytes starting at
            // 4.
            int iTempStart = (iByteStart / tp._iblocklength) * tp._iblocklength;
            bTempBytes = readBytes(ci, bUIDBytes, iTempStart, iByteStart-iTempStart);
            if (bTempBytes == null)
                return false;
            bWriteBytes = new byte[bTempBytes.length + bBytes.length];
            System.arraycopy(bTempBytes, 0, bWriteBytes, 0, bTempBytes.length);
            System.arraycopy(bBytes, 0, bWriteBytes, bTempBytes.length, bBytes.length);
            bBytes = bWriteBytes;
            iByteStart = iTempStart;
            // The count is reset to the combined length, so the earlier clamp no longer applies
            // from here on.
            iByteCount = bWriteBytes.length;
        }

        // read non-blocksize bytes and add it 
        if ((iByteCount % tp._iblocklength) != 0)
        {
            // This is the number of bytes needed to reach the next block boundary. In the example
            // above, 7 bytes need 1 more, which is read from byte 11, giving 8 bytes or two
            // blocks.
            int iNumberBytesAdd = (iByteCount / tp._iblocklength + 1) * tp._iblocklength - iByteCount;
            bTempBytes = readBytes(ci, bUIDBytes, iByteCount + iByteStart, iNumberBytesAdd);
            if (bTempBytes == null)
                return false;
            bWriteBytes = new byte[(iByteCount / tp._iblocklength + 1) * tp._iblocklength];
            System.arraycopy(bBytes, 0, bWriteBytes, 0, bBytes.length);
            System.arraycopy(bTempBytes, 0, bWriteBytes, bBytes.length, bTempBytes.length);
            bBytes = bWriteBytes;
            iByteCount += iNumberBytesAdd;
        }

        // The start is block-aligned at this point, so writing begins at the block holding the
        // first byte.
        int iBlockAddress = tp._offset + (iByteStart / tp._iblocklength);
        int iNumberWritten = 0;
        bLinearBytes = new byte[tp._iblocklength];
        do
        {
            // write Data to Registers
            for (int i = 0; i < bLinearBytes.length; i++)
            {
                // Any part of the last block beyond the data is filled with 0x00 and not with the
                // tag's existing bytes.
                if (iNumberWritten < bBytes.length)
                    bLinearBytes[i] = bBytes[iNumberWritten];
                else
                    bLinearBytes[i] = 0x00;
                iNumberWritten++;
            }

            // Blocks are written one at a time. A failure stops the loop, but blocks written
            // earlier keep their new content.
            if (ISO15693_3000.writeBlock(ci, (byte)iBlockAddress, bLinearBytes) == false)
                return false;
            // The lock result is not checked, so a failed lock does not stop the write. The lock
            // follows each block write immediately.
            if (bLock)
                ISO15693_3000.lockBlock(ci, (byte)iBlockAddress);
            iBlockAddress++;
        } while (iNumberWritten < iByteCount);

        // write finished
        return true;
    }

//------------------------------------------------------------------------------------------

    /**
     * Write any number of bytes in a ISO15693-Tag by its UID. The write operation is done in 'transparent addressed mode'.
     * @param ci The interface to use within this function.
     * @param bUIDBytes Array of bytes that contains the UID.
     * @param iByteStart The start byte address.
     * @param bBytes The data-array to write.
     * @param bLock Block-lock after writing.
     * @return Returns true, if the data were written successfully.
     * @exception de.renrator.exceptions.MssException
     */
     public static boolean writeBytesAddressed_transp (CommunicationInterface ci, byte[] bUIDBytes, int iByteStart, byte[] bBytes, boolean bLock) throws MssException
     {
        // Same read-modify-write flow as writeBytes, using addressed transparent block reads and
        // writes.
        byte[] bWriteBytes;
        byte[] bLinearBytes;
        byte[] bTempBytes;
        int iByteCount = bBytes.length;
        byte[] bUIDTemp;

        // Tag present ?
        bUIDTemp = ISO15693_3000.readUID(ci);
        if (bUIDTemp == null)
            return false;
        else
        {
            // check actual UID
            if (bUIDBytes.length != bUIDTemp.length)
                throw new WrongParameterException("Wrong UID");
            for (int i = 0; i < bUIDBytes.length; i++)
            {
               if (bUIDBytes[i] != bUIDTemp[i])
                   throw new WrongParameterException("Wrong UID");
            }
        }

        // Set manual tag setting
        Reader_3000.setOption(ci, GlobalParameters.mTagType);
        TagParameters tp = new TagParameters(GlobalParameters.mTagType);
        if (iByteCount > tp._imaxlength)
            iByteCount = tp._imaxlength;

        // read top bytes and add it 
        if ((iByteStart % tp._iblocklength) != 0)
        {
            int iTempStart = (iByteStart / tp._iblocklength) * tp._iblocklength;
            // The read-back of the partial first block also uses addressed mode and checks the UID
            // again.
            bTempBytes = readBytesAddressed_transp(ci, bUIDBytes, iTempStart, iByteStart-iTempStart);
            if (bTempBytes == null)
                return false;
            bWriteBytes = new byte[bTempBytes.length + bBytes.length];
            System.arraycopy(bTempBytes, 0, bWriteBytes, 0, bTempBytes.length);
            System.arraycopy(bBytes, 0, bWriteBytes, bTempBytes.length, bBytes.length);
            bBytes = bWriteBytes;
            iByteStart = iTempStart;
            iByteCount = bWriteBytes.length;
        }

        // read non-blocksize bytes and add it 
        if ((iByteCount % tp._iblocklength) != 0)
        {
            // In the 4-byte block example, 7 bytes get 1 padding byte, read back from the tag.
            int iNumberBytesAdd = (iByteCount / tp._iblocklength + 1) * tp._iblocklength - iByteCount;
            bTempBytes = readBytesAddressed_transp(ci, bUIDBytes, iByteCount + iByteStart, iNumberBytesAdd);
            if (bTempBytes == null)
                return false;
            bWriteBytes = new byte[(iByteCount / tp._iblocklength + 1) * tp._iblocklength];
            System.arraycopy(bBytes, 0, bWriteBytes, 0, bBytes.length);
            System.arraycopy(bTempBytes, 0, bWriteBytes, bBytes.length, bTempBytes.length);
            bBytes = bWriteBytes;
            iByteCount += iNumberBytesAdd;
        }

        int iBlockAddress = tp._offset + (iByteStart / tp._iblocklength);
        int iNumberWritten = 0;
        bLinearBytes = new byte[tp._iblocklength];
        do
        {
            // write Data to Registers
            for (int i = 0; i < bLinearBytes.length; i++)
            {
                if (iNumberWritten < bBytes.length)
                    bLinearBytes[i] = bBytes[iNumberWritten];
                else
                    bLinearBytes[i] = 0x00;
                iNumberWritten++;
            }

            // writeBlockAddressed_transp either returns true or throws, so a failure arrives here
            // as an exception.
            if (ISO15693_3000.writeBlockAddressed_transp(ci, GlobalParameters.mTagType, bUIDBytes, (byte)iBlockAddress, bLinearBytes) == false)
                return false;
            // Locking is also done in addressed transparent mode, so only the tag with this UID
            // locks the block.
            if (bLock)
                lockBlockAddressed_transp(ci, bUIDBytes, (byte)iBlockAddress);
            iBlockAddress++;
        } while (iNumberWritten < iByteCount);

        // write finished
        return true;
    }

//------------------------------------------------------------------------------------------

    private static boolean lockBlockAddressed_transp (CommunicationInterface ci, byte[] bUIDBytes, byte bBlockAddress) throws MssException
    {
        byte[] bToTransparent = new byte[bUIDBytes.length + 2 + 1];
        bToTransparent[0] = 0x22;
        // 0x22 is ISO15693 Lock Block.
        bToTransparent[1] = 0x22;
        System.arraycopy(bUIDBytes, 0, bToTransparent, 2, bUIDBytes.length);
        bToTransparent[bToTransparent.length - 1] = bBlockAddress;
        byte[] bResponse = Transparent_3000.execute(ci, (byte)0x00, (byte)0x00, (byte)0x01, (byte)0x01, (byte)0x00, (byte)10, null, bToTransparent);
        return bResponse != null && bResponse.length > 0 && bResponse[0] == (byte)0;
    }

//------------------------------------------------------------------------------------------

}
