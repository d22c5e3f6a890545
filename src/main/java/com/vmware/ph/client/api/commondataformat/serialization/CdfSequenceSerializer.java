package com.vmware.ph.client.api.commondataformat.serialization;

import com.vmware.ph.client.api.commondataformat.types.CdfAble;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

/**
 * Serializer for CDF-able objects as a sequence.
 */
public interface CdfSequenceSerializer extends Closeable {

   /**
    * Writes a CDF-able object to the output stream.
    *
    * @param object
    *    CDF-able object
    * @throws IOException
    *    Whenever writing the object to the stream fails for any reason.
    */
   void write(CdfAble object) throws IOException;

   /**
    * Source of {@link CdfSequenceSerializer} instances.
    */
   @FunctionalInterface
   public interface Source {

      /**
       * Creates an {@link CdfSequenceSerializer} instance.
       *
       * @param writer
       *    Writer of the serialized CDF objects.
       * @return
       *    Serializer instance.
       * @throws IOException
       *    Whenever it is not possible to pass the data format specific header
       *    to the writer.
       */
      CdfSequenceSerializer create(Writer writer) throws IOException;
   }
}
