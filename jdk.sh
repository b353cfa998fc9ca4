# Sourced by ./test and ./start: picks a JDK of 21 or newer (the Temurin JDK the machines carry).
for j in $(ls -d /usr/lib/jvm/temurin-* 2>/dev/null | sort -V -r) "${JAVA_HOME:-}"; do
    if [ -x "$j/bin/javac" ] && [ "$("$j/bin/java" -XshowSettings:properties -version 2>&1 | sed -n 's/ *java.specification.version = //p')" -ge 21 ]; then
        export JAVA_HOME="$j" PATH="$j/bin:$PATH"; return 0
    fi
done
echo "no JDK 21 or newer found under /usr/lib/jvm" >&2; return 1
