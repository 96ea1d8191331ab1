/*
 * Models a login reply with five optional string fields and converts it to and from structured
 * formats through a kotlinx.serialization serializer. Decoding gathers the fields into locals,
 * records which ones arrived in a bit mask, and passes both to the marker constructor, which puts
 * an empty string in each absent field. Encoding goes through write$Self, which skips any field
 * still equal to that empty default unless the format asks for defaults. getStatusCode maps the
 * status text onto the ResponseStatus enum, and the companion also builds the flat parameter map
 * for a login request.
 */
package app.auth;

import kotlinx.serialization.builtins.BuiltinSerializersKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LoginResponse {
    /**
     * Holds the request-parameter builder and the serializer accessor, in the shape of a Kotlin
     * companion object.
     */
    public static final LoginResponseCompanion Companion = new LoginResponseCompanion(null);
    private final String status;
    private final String token;
    private final String error;
    private final String reason;
    private final String message;

    /**
     * Writes elements in index order 0 to 4. A field equal to "" is omitted unless
     * shouldEncodeElementDefault returns true, which mirrors the constructor's empty defaults. A
     * null field is not equal to "", so it is written as null.
     */
    public static final void write$Self(LoginResponse self, CompositeEncoder output, SerialDescriptor serialDesc) {
        if (output.shouldEncodeElementDefault(serialDesc, 0) || !Intrinsics.areEqual(self.status, "")) {
            output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, self.status);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 1) || !Intrinsics.areEqual(self.token, "")) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, self.token);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || !Intrinsics.areEqual(self.error, "")) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, self.error);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || !Intrinsics.areEqual(self.reason, "")) {
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, self.reason);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 4) || !Intrinsics.areEqual(self.message, "")) {
            output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, self.message);
        }
    }

    /**
     * Compares the status text against each label in turn: "pending" gives 2, "fail" gives 1 and
     * "validated" gives 0. Anything else, including "", null or "Validated" with a capital letter,
     * falls through to -1 from STATUS_INVALID.
     */
    public final int getStatusCode() {
        String currentStatus = status;
        ResponseStatus pending = ResponseStatus.STATUS_PENDING;
        if (Intrinsics.areEqual(currentStatus, pending.getLabel())) {
            return pending.getCode();
        }
        ResponseStatus fail = ResponseStatus.STATUS_FAIL;
        if (Intrinsics.areEqual(currentStatus, fail.getLabel())) {
            return fail.getCode();
        }
        ResponseStatus validated = ResponseStatus.STATUS_VALIDATED;
        if (Intrinsics.areEqual(currentStatus, validated.getLabel())) {
            return validated.getCode();
        }
        return ResponseStatus.STATUS_INVALID.getCode();
    }

    /**
     * Bit i of seenFields is set when element i was read. For example, a payload holding only
     * status and token gives 0b00011 = 3, so error, reason and message become "".
     */
    public LoginResponse(int seenFields, String status, String token, String error, String reason, String message, SerializationConstructorMarker marker) {
        if ((seenFields & 0) != 0) {
            PluginExceptionsKt.throwMissingFieldException(seenFields, 0, LoginResponseSerializer.INSTANCE.getDescriptor());
        }
        // Fields missing from the input keep an empty default.
        if ((seenFields & 1) == 0) {
            this.status = "";
        } else {
            // A present field keeps the decoded value even when it is null, because every element
            // serializer is nullable.
            this.status = status;
        }
        if ((seenFields & 2) == 0) {
            this.token = "";
        } else {
            this.token = token;
        }
        if ((seenFields & 4) == 0) {
            this.error = "";
        } else {
            this.error = error;
        }
        if ((seenFields & 8) == 0) {
            this.reason = "";
        } else {
            this.reason = reason;
        }
        // 0x10 is bit 4, the message element.
        if ((seenFields & 0x10) == 0) {
            this.message = "";
        } else {
            this.message = message;
        }
    }

    /**
     * Among the shown accessors, token is the only field returned as is; status is exposed only
     * through getStatusCode.
     */
    public final String getToken() {
        return token;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LoginResponse)) {
            return false;
        }
        LoginResponse response = (LoginResponse) other;
        if (!Intrinsics.areEqual(status, response.status)) {
            return false;
        }
        if (!Intrinsics.areEqual(token, response.token)) {
            return false;
        }
        if (!Intrinsics.areEqual(error, response.error)) {
            return false;
        }
        if (!Intrinsics.areEqual(reason, response.reason)) {
            return false;
        }
        if (!Intrinsics.areEqual(message, response.message)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = (status == null ? 0 : status.hashCode()) * 31;
        result = (result + (token == null ? 0 : token.hashCode())) * 31;
        result = (result + (error == null ? 0 : error.hashCode())) * 31;
        result = (result + (reason == null ? 0 : reason.hashCode())) * 31;
        return result + (message != null ? message.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "LoginResponse(status=" + status + ", token=" + token + ", error=" + error + ", reason=" + reason + ", message=" + message + ")";
    }

    public static final class LoginResponseCompanion {
        public LoginResponseCompanion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns a HashMap with twenty keys. email, token and identifier come from the arguments,
         * platform is a fixed label, and every other key maps to "", so the request always carries
         * the full key set. A null argument throws before any key is added.
         */
        public final Map buildRequestParams(String email, String token, String identifier) {
            Intrinsics.checkNotNullParameter(email, "email");
            Intrinsics.checkNotNullParameter(token, "token");
            Intrinsics.checkNotNullParameter(identifier, "identifier");
            HashMap<String, String> params = new HashMap<String, String>();
            try {
                // Lets the JSONException handler compile; never taken.
                if (false) {
                    throw (JSONException) null;
                }
                params.put("email", email);
                params.put("first_name", "");
                params.put("last_name", "");
                params.put("address", "");
                params.put("city", "");
                params.put("state", "");
                params.put("zip", "");
                params.put("occupation", "");
                params.put("company", "");
                params.put("phone", "");
                params.put("country", "");
                params.put("nickname", "");
                params.put("product", "");
                params.put("token", token);
                params.put("identifier", identifier);
                params.put("serial", "");
                params.put("version", "");
                params.put("platform", "HQx Android");
                params.put("return", "");
                params.put("pass", "");
            }
            catch (JSONException jSONException) {
                jSONException.printStackTrace();
            }
            return params;
        }

        /**
         * Returns the single shared serializer used to encode or decode a LoginResponse.
         */
        public final KSerializer<LoginResponse> serializer() {
            return LoginResponseSerializer.INSTANCE;
        }

        private LoginResponseCompanion() {
        }

    }

    /**
     * Element indexes 0 to 4 stand for status, token, error, reason and message. They must match
     * the order in write$Self, the bit positions in the constructor and the switch cases in
     * deserialize.
     */
    public static final class LoginResponseSerializer
    implements GeneratedSerializer {
        public static final LoginResponseSerializer INSTANCE = new LoginResponseSerializer();
        private static final PluginGeneratedSerialDescriptor descriptor;

        static {
            // The serial name is fixed text that does not follow this class's package. The element
            // count 5 must equal the number of addElement calls.
            PluginGeneratedSerialDescriptor generatedDescriptor = new PluginGeneratedSerialDescriptor("com.jalrerel.hqxlivestream.CSUpdate.Account.data.LoginResponse", INSTANCE, 5);
            // The true flag marks each element as optional, so input may leave it out and the
            // constructor then fills in "".
            generatedDescriptor.addElement("status", true);
            generatedDescriptor.addElement("token", true);
            generatedDescriptor.addElement("error", true);
            generatedDescriptor.addElement("reason", true);
            generatedDescriptor.addElement("message", true);
            descriptor = generatedDescriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            // Supplies one nullable string serializer per element, in index order, so a null value
            // in the input decodes without error.
            KSerializer[] serializers = new KSerializer[5];
            StringSerializer stringSerializer = StringSerializer.INSTANCE;
            serializers[0] = BuiltinSerializersKt.getNullable(stringSerializer);
            serializers[1] = BuiltinSerializersKt.getNullable(stringSerializer);
            serializers[2] = BuiltinSerializersKt.getNullable(stringSerializer);
            serializers[3] = BuiltinSerializersKt.getNullable(stringSerializer);
            serializers[4] = BuiltinSerializersKt.getNullable(stringSerializer);
            return serializers;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public LoginResponse deserialize(Decoder decoder) {
            Intrinsics.checkNotNullParameter(decoder, "decoder");
            SerialDescriptor desc = this.getDescriptor();
            // beginStructure is paired with endStructure once every element has been read.
            CompositeDecoder input = decoder.beginStructure(desc);
            Object status = null;
            Object token = null;
            Object error = null;
            Object reason = null;
            Object message = null;
            // Bit mask of the fields that were present in the input.
            int seenFields;
            // Formats that deliver all elements in order are read straight through indexes 0 to 4.
            // seenFields is then 31, with every bit set, so no defaults apply.
            if (input.decodeSequentially()) {
                StringSerializer stringSerializer = StringSerializer.INSTANCE;
                status = input.decodeNullableSerializableElement(desc, 0, stringSerializer, null);
                token = input.decodeNullableSerializableElement(desc, 1, stringSerializer, null);
                error = input.decodeNullableSerializableElement(desc, 2, stringSerializer, null);
                reason = input.decodeNullableSerializableElement(desc, 3, stringSerializer, null);
                message = input.decodeNullableSerializableElement(desc, 4, stringSerializer, null);
                seenFields = 31;
            } else {
                seenFields = 0;
                boolean reading = true;
                // Otherwise elements may come in any order or be missing. Each read ORs in its
                // bit, -1 ends the loop, and any other unexpected index throws
                // UnknownFieldException.
                while (reading) {
                    int index = input.decodeElementIndex(desc);
                    switch (index) {
                        default: {
                            throw new UnknownFieldException(index);
                        }
                        case 4: {
                            // Passes the value read so far as the previous value, so when a key
                            // repeats, the later read takes its place.
                            message = input.decodeNullableSerializableElement(desc, 4, StringSerializer.INSTANCE, message);
                            seenFields |= 0x10;
                            break;
                        }
                        case 3: {
                            reason = input.decodeNullableSerializableElement(desc, 3, StringSerializer.INSTANCE, reason);
                            seenFields |= 8;
                            break;
                        }
                        case 2: {
                            error = input.decodeNullableSerializableElement(desc, 2, StringSerializer.INSTANCE, error);
                            seenFields |= 4;
                            break;
                        }
                        case 1: {
                            token = input.decodeNullableSerializableElement(desc, 1, StringSerializer.INSTANCE, token);
                            seenFields |= 2;
                            break;
                        }
                        case 0: {
                            status = input.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, status);
                            seenFields |= 1;
                            break;
                        }
                        case -1: {
                            reading = false;
                            break;
                        }
                    }
                }
            }
            input.endStructure(desc);
            // The casts hold because each element is decoded by a string serializer. The null
            // marker argument selects the deserialization constructor.
            LoginResponse loginResponse = new LoginResponse(seenFields, (String) status, (String) token, (String) error, (String) reason, (String) message, null);
            return loginResponse;
        }

        @Override
        public KSerializer[] typeParametersSerializers() {
            return GeneratedSerializer.DefaultImpls.typeParametersSerializers(this);
        }

        /**
         * Wraps write$Self between beginStructure and endStructure. The Object overload casts its
         * argument and delegates here, so any other type fails with ClassCastException.
         */
        public void serialize(Encoder encoder, LoginResponse value) {
            Intrinsics.checkNotNullParameter(encoder, "encoder");
            Intrinsics.checkNotNullParameter(value, "value");
            SerialDescriptor desc = this.getDescriptor();
            CompositeEncoder output = encoder.beginStructure(desc);
            LoginResponse.write$Self(value, output, desc);
            output.endStructure(desc);
        }

        @Override
        public void serialize(Encoder encoder, Object value) {
            serialize(encoder, (LoginResponse) value);
        }

        private LoginResponseSerializer() {
        }

    }

    /**
     * Pairs each status label with the integer that getStatusCode returns. The codes run from -1
     * to 2, and labels are matched case-sensitively.
     */
    public static enum ResponseStatus {
        STATUS_INVALID("invalid", -1),
        STATUS_VALIDATED("validated", 0),
        STATUS_FAIL("fail", 1),
        STATUS_PENDING("pending", 2);

        private final int code;
        private final String label;

        /**
         * The constructor takes the label before the code, although the fields are declared in the
         * opposite order.
         */
        private ResponseStatus(String label, int code) {
            this.label = label;
            this.code = code;
        }

        public final int getCode() {
            return this.code;
        }

        public final String getLabel() {
            return this.label;
        }
    }

}
