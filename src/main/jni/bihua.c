/*
 * libjnibihua: the stroke decoder behind com.belnevio.inputmethod.decoder.BHDecoder.
 *
 * bhx_cfg maps each stroke key to a stroke letter, one "<key> <letter>" a line.
 * bhx_mb lists "<character>\t<stroke letters>" a line, most frequent first; the lines of one
 * character (one a stroke order) stand next to each other.
 * A lookup lists, in dictionary order, each character with a stroke order that starts with the
 * letters of the typed keys, once.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

typedef struct {
	char *hz;   /* the character, UTF-8 */
	char *code; /* its stroke letters */
	int id;     /* one number a character, shared by its lines */
} entry;

static char key_map[128];
static char *dict_text;
static entry *entries;
static int entry_count, char_count;
static char *seen;          /* the characters that the current lookup has listed */
static char prefix[256];
static int matchable;       /* 0 when a typed key has no stroke letter */
static int next_pos;        /* the line where lookup_next goes on */
static const char **results;
static int result_count, result_cap;

/* The int of a FileDescriptor: field descriptor on Android, fd on the JVM. */
static int fd_of(JNIEnv *env, jobject fd) {
	jclass cls = (*env)->GetObjectClass(env, fd);
	jfieldID field = (*env)->GetFieldID(env, cls, "descriptor", "I");
	if (field == NULL) {
		(*env)->ExceptionClear(env);
		field = (*env)->GetFieldID(env, cls, "fd", "I");
		if (field == NULL) {
			(*env)->ExceptionClear(env);
			return -1;
		}
	}
	return (*env)->GetIntField(env, fd, field);
}

/* Reads len bytes at off, NUL-terminated; NULL when they can't be read. */
static char *read_part(JNIEnv *env, jobject fd, jint off, jint len) {
	int handle = fd_of(env, fd);
	char *buf;
	ssize_t got;
	jint done = 0;
	if (handle < 0 || off < 0 || len <= 0 || (buf = malloc((size_t) len + 1)) == NULL)
		return NULL;
	while (done < len) {
		got = pread(handle, buf + done, (size_t) (len - done), (off_t) off + done);
		if (got <= 0) {
			free(buf);
			return NULL;
		}
		done += (jint) got;
	}
	buf[len] = 0;
	return buf;
}

static int parse_conf(char *text, char *map) {
	int count = 0;
	char *line, *save = NULL;
	memset(map, 0, 128);
	for (line = strtok_r(text, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
		char key, letter;
		while (*line == ' ' || *line == '\t')
			line++;
		key = *line;
		if (!key)
			continue;
		line++;
		while (*line == ' ' || *line == '\t')
			line++;
		letter = *line;
		if ((unsigned char) key >= 128 || !letter)
			return 0;
		map[(int) key] = letter;
		count++;
	}
	return count;
}

/* Splits text into entries in place; the count, or -1 when a line has no stroke letters. */
static int parse_dict(char *text, entry *list, int *chars) {
	int count = 0;
	char *line, *save = NULL, *tab;
	*chars = 0;
	for (line = strtok_r(text, "\r\n", &save); line; line = strtok_r(NULL, "\r\n", &save)) {
		tab = strchr(line, '\t');
		if (tab == NULL || tab == line || !tab[1])
			return -1;
		*tab = 0;
		list[count].hz = line;
		list[count].code = tab + 1;
		if (count == 0 || strcmp(list[count - 1].hz, line) != 0)
			(*chars)++;
		list[count].id = *chars - 1;
		count++;
	}
	return count;
}

static void free_all(void) {
	free(dict_text);
	free(entries);
	free(seen);
	dict_text = NULL;
	entries = NULL;
	seen = NULL;
	entry_count = char_count = result_count = next_pos = 0;
}

JNIEXPORT jint JNICALL Java_com_belnevio_inputmethod_decoder_BHDecoder_load_1dict(JNIEnv *env,
		jclass cls, jobject conf, jint c_off, jint c_len, jobject dict, jint d_off, jint d_len) {
	char map[128];
	char *conf_text = read_part(env, conf, c_off, c_len);
	char *text = read_part(env, dict, d_off, d_len);
	entry *list = NULL;
	char *flags = NULL;
	int lines = 1, count = -1, chars = 0;
	const char *p;
	if (conf_text && text && parse_conf(conf_text, map) > 0) {
		for (p = text; *p; p++)
			lines += *p == '\n';
		list = malloc(sizeof(entry) * lines);
		if (list)
			count = parse_dict(text, list, &chars);
		if (count > 0)
			flags = calloc((size_t) chars, 1);
	}
	free(conf_text);
	if (flags == NULL) {
		free(text);
		free(list);
		return 0;
	}
	free_all();
	memcpy(key_map, map, sizeof key_map);
	dict_text = text;
	entries = list;
	entry_count = count;
	char_count = chars;
	seen = flags;
	return 1;
}

JNIEXPORT void JNICALL Java_com_belnevio_inputmethod_decoder_BHDecoder_free_1table(JNIEnv *env,
		jclass cls) {
	free_all();
}

static int lookup(int size) {
	size_t len = strlen(prefix);
	result_count = 0;
	if (size > result_cap) {
		const char **grown = realloc(results, sizeof(char *) * size);
		if (grown == NULL)
			return 0;
		results = grown;
		result_cap = size;
	}
	while (matchable && next_pos < entry_count && result_count < size) {
		entry *e = &entries[next_pos++];
		if (!seen[e->id] && strncmp(e->code, prefix, len) == 0) {
			seen[e->id] = 1;
			results[result_count++] = e->hz;
		}
	}
	return result_count;
}

JNIEXPORT jint JNICALL Java_com_belnevio_inputmethod_decoder_BHDecoder_lookup_1first(JNIEnv *env,
		jclass cls, jstring code, jint size) {
	const char *keys = (*env)->GetStringUTFChars(env, code, NULL);
	size_t i, n = strlen(keys);
	matchable = n < sizeof prefix;
	for (i = 0; matchable && i < n; i++) {
		unsigned char key = (unsigned char) keys[i];
		prefix[i] = key < 128 ? key_map[key] : 0;
		matchable = prefix[i] != 0;
	}
	prefix[matchable ? n : 0] = 0;
	(*env)->ReleaseStringUTFChars(env, code, keys);
	if (seen)
		memset(seen, 0, (size_t) char_count);
	next_pos = 0;
	return lookup(size);
}

JNIEXPORT jint JNICALL Java_com_belnevio_inputmethod_decoder_BHDecoder_lookup_1next(JNIEnv *env,
		jclass cls, jint size) {
	return lookup(size);
}

JNIEXPORT jstring JNICALL Java_com_belnevio_inputmethod_decoder_BHDecoder_getOutput(JNIEnv *env,
		jclass cls, jint pos) {
	if (pos < 0 || pos >= result_count)
		return NULL;
	return (*env)->NewStringUTF(env, results[pos]);
}
