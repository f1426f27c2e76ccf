/*
 * Lets Gson read and write Android SparseArray values as JSON objects. Each property name is an
 * integer key written in decimal, and each value goes through the adapter Gson provides for the
 * element type. create accepts only the raw type SparseArray. It finds the element type by walking
 * the generic type up to SparseArray and resolving type variables, logs the type details, and then
 * builds the adapter. The supertype helpers search interfaces only when the target is an
 * interface; otherwise they walk the superclass chain.
 */
package app.result;

import com.google.gson.Gson;

import com.google.gson.TypeAdapter;

import com.google.gson.TypeAdapterFactory;

import com.google.gson.internal.$Gson$Preconditions;

import com.google.gson.internal.$Gson$Types;

import com.google.gson.internal.JsonReaderInternalAccess;

import com.google.gson.stream.JsonReader;

import com.google.gson.stream.JsonToken;

import com.google.gson.stream.JsonWriter;

import android.util.SparseArray;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

import logging.Logger;

public class SparseArrayTypeAdapterFactory implements TypeAdapterFactory {

    public SparseArrayTypeAdapterFactory() {
    }
    /**
     * Resolves SparseArray<E> as seen from the given type and returns E. For SparseArray<String>
     * the result is String. A wildcard is replaced by its first upper bound, and a raw
     * SparseArray, which has no type argument, falls back to Object.class.
     */
    public static Type getElementType(Type context, Class<?> contextRawType) {
        Type collectionType = resolveSupertype(context, contextRawType, SparseArray.class);
        if (collectionType instanceof WildcardType) {
            collectionType = ((WildcardType) collectionType).getUpperBounds()[0];
        }
        if (collectionType instanceof ParameterizedType) {
            return ((ParameterizedType) collectionType).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    /**
     * Returns the generic form of toResolve as rawType declares it, recursing one level for each
     * interface or superclass, and returns toResolve itself when nothing matches. When toResolve
     * equals rawType, the context is returned as given; this is the path taken for SparseArray
     * itself.
     */
    static Type getGenericSupertype(Type context, Class<?> rawType, Class<?> toResolve) {
        if (toResolve == rawType) {
            return context;
        }

        // Interfaces are only searched when the target is an interface.
        if (toResolve.isInterface()) {
            Class<?>[] interfaces = rawType.getInterfaces();
            for (int i = 0, length = interfaces.length; i < length; i++) {
                if (interfaces[i] == toResolve) {
                    return rawType.getGenericInterfaces()[i];
                } else if (toResolve.isAssignableFrom(interfaces[i])) {
                    return getGenericSupertype(rawType.getGenericInterfaces()[i], interfaces[i], toResolve);
                }
            }
        }

        // check our supertypes
        if (!rawType.isInterface()) {
            while (rawType != Object.class) {
                Class<?> rawSupertype = rawType.getSuperclass();
                if (rawSupertype == toResolve) {
                    return rawType.getGenericSuperclass();
                } else if (toResolve.isAssignableFrom(rawSupertype)) {
                    return getGenericSupertype(rawType.getGenericSuperclass(), rawSupertype, toResolve);
                }
                rawType = rawSupertype;
            }
        }

        // we can't resolve this further
        return toResolve;
    }

    static Type resolveSupertype(Type context, Class<?> contextRawType, Class<?> supertype) {
        // checkArgument throws IllegalArgumentException when contextRawType is not a subtype of
        // supertype. resolve then fills in type variables from context.
        $Gson$Preconditions.checkArgument(supertype.isAssignableFrom(contextRawType));
        return $Gson$Types.resolve(
                context, contextRawType, getGenericSupertype(context, contextRawType, supertype));
    }

    @SuppressWarnings("unchecked")
    @Override public TypeAdapter create(Gson gson, TypeToken typeToken) {
        Type type = typeToken.getType();
        Class<?> rawType = typeToken.getRawType();
        // Returning null tells Gson this factory does not handle the type, so Gson asks the next
        // factory. Subclasses of SparseArray are not matched here either.
        if (rawType != SparseArray.class) {
            return null;
        }
        // Sends the token, its Type, its raw class and the resolved element type to Logger, then
        // one more entry naming the kind of Type. None of this changes the adapter that is
        // returned.
        Logger.log(typeToken, type, rawType, getElementType(type, rawType));

        if (type instanceof GenericArrayType){
            Logger.log(((GenericArrayType) type).getGenericComponentType(),"GenericArrayType");
        }else if(type instanceof ParameterizedType){
            Logger.log(((ParameterizedType) type).getActualTypeArguments()[0],"ParameterizedType");

        }else if(type instanceof Class<?>){
            Logger.log(((Class) type).getGenericSuperclass(),"Class");
        }else {
            Logger.log(type.getClass());
        }

        Type elementType = getElementType(type, rawType);
        // The element adapter is fetched once here and reused for every element on both read and
        // write.
        TypeAdapter<Object> elementTypeAdapter = (TypeAdapter<Object>) gson.getAdapter(TypeToken.get(elementType));
        return new SparseArrayTypeAdapter(gson, elementType, elementTypeAdapter);
    }

    private static class SparseArrayTypeAdapter extends TypeAdapter {
        private final TypeAdapter<Object> elementAdapter;
        private final Type elementType;

        public SparseArrayTypeAdapter(Gson context, Type elementType,
                                   TypeAdapter<Object> elementAdapter) {
            this.elementAdapter = elementAdapter;
            this.elementType = elementType;
        }
        @Override
        public void write(JsonWriter writer, Object obj) throws IOException {
            SparseArray array = (SparseArray) obj;
            writeArray(writer, array);
        }

        @Override
        public SparseArray read(JsonReader in) throws IOException {
            // A JSON null reads back as a null SparseArray, matching how writeArray writes null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            SparseArray array = new SparseArray();
            in.beginObject();
            while (in.hasNext()){
                // the key is read back as an int
                JsonReaderInternalAccess.INSTANCE.promoteNameToValue(in);
                // promoteNameToValue lets the pending name be read as a value, so nextInt parses
                // "7" into 7. A name that is not an int makes it throw NumberFormatException, and
                // a repeated key is overwritten by its later value.
                array.put(in.nextInt(),elementAdapter.read(in));
            }
            in.endObject();
            return array;
        }

        public void writeArray(JsonWriter out, SparseArray array) throws IOException {
            if (array == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // Iterating by index emits keys in the SparseArray's ascending order: keys 7 and 3 are
            // written as {"3":…,"7":…}.
            for (int i=0; i<array.size(); i++) {
                out.name(String.valueOf(array.keyAt(i)));
                elementAdapter.write(out, array.valueAt(i));
            }
            out.endObject();
        }

    }
}
