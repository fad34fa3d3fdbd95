#!/usr/bin/env bash
# Build step run by Maven (process-sources), after kapt: the committed ComboDao_Impl and
# GrupoDao_Impl are the ones compiled, so Room's copies go; kapt's copy of the sources goes
# too, since src/main/java is now a source root of its own.
set -euo pipefail
cd "$(dirname "$0")/../target"
rm -f generated-sources/kapt/compile/com/zenrovel/agillegarcon/model/{ComboDao_Impl,GrupoDao_Impl}.java
rm -rf kapt-src && mkdir kapt-src
