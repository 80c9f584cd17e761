#!/bin/bash
# Inicia o PDV: garante o Firebird e o banco, compila se preciso e abre a janela principal.
# Precisa de um display (aqui: xvfb-run -a bash scripts/iniciar.sh).
set -e
cd "$(dirname "$0")/.."
bash scripts/prepara_banco.sh
[ -f target/classpath.txt ] || mvn -B -q -DskipTests package
exec java -Duser.language=pt -Duser.country=BR -Djava.library.path=target/nativo \
    -cp "target/classes:$(cat target/classpath.txt)" principal.Interface_Principal
