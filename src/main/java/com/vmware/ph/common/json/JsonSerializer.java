package com.vmware.ph.common.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class JsonSerializer {

   private JsonSerializer() {
      // NOOP
      // Utility class with static members and methods only.
   }

   /**
    * Generates JSON of the passed object and returns it as plain string.
    */
   public static <T> String getObjectAsString(T object) throws IOException {
      ObjectMapper mapper = getObjectMapperForWrite();
      
      return mapper.writeValueAsString(object);
   }

   /**
    * Serialize passed object to JSON and store its content to passd file.
    * 
    * @param value Instance of given object type.
    * @param targetFile result file.
    */
   public static <T> void writeObject(T value, File targetFile) throws IOException {
      ObjectMapper mapper = getObjectMapperForWrite();
      
      // The target file is created or overwritten.
      mapper.writeValue(targetFile, value);
   }

   /**
    * Serialize passed object to JSON and write the result to provided OutputStream.
    */
   public static <T> void writeObject(T value, OutputStream outputStream) throws IOException {
      ObjectMapper mapper = getObjectMapperForWrite();
      
      // With Jackson's default settings the stream is closed after writing.
      mapper.writeValue(outputStream, value);
   }

   /**
    * Creates an object out of the passed string with JSON content.
    */
   public static <T> T readObject(String contentStr, Class<T> targetClass) throws IOException {
      ObjectMapper mapper = getObjectMapperForRead();
      
      return mapper.readValue(contentStr, targetClass);
   }

   /**
    * Creates an object from the passed InputStream's content.
    */
   public static <T> T readObject(InputStream inputStream, Class<T> targetClass) throws IOException {
      ObjectMapper mapper = getObjectMapperForRead();
      
      // With Jackson's default settings the stream is closed once the value is read.
      return mapper.readValue(inputStream, targetClass);
   }

   /**
    * Creates an object from the passed source file.
    */
   public static <T> T readObject(File sourceFile, Class<T> targetClass) throws IOException {
      ObjectMapper mapper = getObjectMapperForRead();
      
      return mapper.readValue(sourceFile, targetClass);
   }

   /*
    * Produces an object mapper to be used for output.
    */
   private static ObjectMapper getObjectMapperForWrite() {
      // A new mapper per call keeps calls independent, at the cost of building one each time.
      ObjectMapper mapper = new ObjectMapper();
      // Written JSON is pretty-printed.
      mapper.configure(SerializationFeature.INDENT_OUTPUT, true);
      
      return mapper;
   }

   /*
    * Produces an object mapper to be used for input.
    */
   private static ObjectMapper getObjectMapperForRead() {
      // Default settings apply here. By Jackson's default, a property that the target class lacks
      // makes reading fail.
      ObjectMapper mapper = new ObjectMapper();
      
      return mapper;
   }
}
